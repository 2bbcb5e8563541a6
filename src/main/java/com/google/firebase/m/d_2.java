package com.google.firebase.m;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Lazy;
import com.google.firebase.heartbeatinfo.HeartBeatInfo;
import com.google.firebase.inject.Provider;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Heartbeat component Register. */
public class d_2 implements HeartBeatInfo {
  /**
   * Names the pool thread so it can be recognised in thread dumps.
   */
  private static final ThreadFactory c =
      runnable -> new Thread(runnable, "heartbeat-information-executor");
  private Provider<g> a;
  private final Executor b;

  d_2(Context context, Set<e_2> consumers) {
    // With a core size of 0 and an unbounded queue, at most one thread ever exists, so tasks run
    // one at a time. The idle thread ends after 30 seconds.
    this(
        new Lazy(() -> g.a(context)),
        consumers,
        new ThreadPoolExecutor(
            0,
            1,
            30L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            c));
  }

  public static Component<HeartBeatInfo> b() {
    Component.Builder builder = Component.builder(HeartBeatInfo.class);
    builder.add(Dependency.required(Context.class));
    builder.add(Dependency.setOf(e_2.class));
    builder.factory(container -> new d_2(container.get(Context.class), container.setOf(e_2.class)));
    return builder.build();
  }

  @Override
  public HeartBeat getHeartBeatCode(String sdk) {
    // One timestamp is used for both checks, and both checks run on every call before any
    // branching.
    long currentTimestampMillis = System.currentTimeMillis();
    boolean sdkHeartBeatTooFrequent = a.get().d(sdk, currentTimestampMillis);
    boolean globalHeartBeatTooFrequent =
        a.get().c(currentTimestampMillis);
    // COMBINED is tested first because the single-flag results apply only when the other flag is
    // false.
    if (sdkHeartBeatTooFrequent && globalHeartBeatTooFrequent) {
      return HeartBeat.COMBINED;
    } else if (globalHeartBeatTooFrequent) {
      return HeartBeat.GLOBAL;
    } else if (sdkHeartBeatTooFrequent) {
      return HeartBeat.SDK;
    }
    return HeartBeat.NONE;
  }

  d_2(
      Provider<g> heartBeatProvider,
      Set<e_2> consumers,
      Executor executor) {
    this.a = heartBeatProvider;
    this.b = executor;
  }
}
