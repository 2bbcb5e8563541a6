/*
 * Keeps one timestamp per key in the FirebaseAppHeartBeat preferences, one key per SDK tag plus a
 * global key. It answers whether a full day has passed since that time, and records the new time
 * when it has.
 */
package com.google.firebase.m;

import android.content.Context;
import android.content.SharedPreferences;

/** Records heartbeat times per SDK tag and globally, in shared preferences. */
class HeartBeatInfoStorage {
  /**
   * 24 × 60 × 60 × 1000 = 86,400,000 ms.
   */
  private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;
  private final SharedPreferences sharedPreferences;

  private HeartBeatInfoStorage(SharedPreferences preferences) {
    this.sharedPreferences = preferences;
  }

  /**
   * Makes a new wrapper on every call; the preferences behind it are shared.
   */
  static HeartBeatInfoStorage getInstance(Context context) {
    return new HeartBeatInfoStorage(
        context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE));
  }

  /** Whether the SDK's heartbeat is due; records {@code now} when it is. */
  boolean shouldSendSdkHeartBeat(String tag, long now) {
    // The prefix keeps a tag named global from colliding with the global key.
    return shouldSend("sdk:" + tag, now);
  }

  /** Whether the global heartbeat is due; records {@code now} when it is. */
  boolean shouldSendGlobalHeartBeat(long now) {
    return shouldSend("global", now);
  }

  private boolean shouldSend(String key, long now) {
    // Every instance shares the context's preferences object, so they lock on it.
    synchronized (sharedPreferences) {
      // E.g. recorded at 1,000: asked at 1,000 + 86,399,999 gives false; at 1,000 + 86,400,000 the
      // gap is no longer under a day, so the time is renewed and true returned. A missing key is
      // always due.
      if (sharedPreferences.contains(key)
          && now - sharedPreferences.getLong(key, 0) < ONE_DAY_MILLIS) {
        return false;
      }
      // apply() updates the in-memory values at once, so the next check sees the new time before
      // the disk write ends.
      sharedPreferences.edit().putLong(key, now).apply();
      return true;
    }
  }
}
