package com.google.firebase.m;

import android.content.Context;
import android.content.SharedPreferences;

/** Records heartbeat times per SDK tag and globally, in shared preferences. */
class g {
  private static final long b = 24 * 60 * 60 * 1000L;
  private final SharedPreferences a;

  private g(SharedPreferences preferences) {
    this.a = preferences;
  }

  static g a(Context context) {
    return new g(context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE));
  }

  /** Whether the SDK's heartbeat is due; records {@code now} when it is. */
  boolean d(String tag, long now) {
    return e("sdk:" + tag, now);
  }

  /** Whether the global heartbeat is due; records {@code now} when it is. */
  boolean c(long now) {
    return e("global", now);
  }

  private boolean e(String key, long now) {
    // Every instance shares the context's preferences object, so they lock on it.
    synchronized (a) {
      if (a.contains(key) && now - a.getLong(key, 0) < b) {
        return false;
      }
      a.edit().putLong(key, now).apply();
      return true;
    }
  }
}
