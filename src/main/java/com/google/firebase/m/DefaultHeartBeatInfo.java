/*
 * Decides which heartbeat kinds are due for an SDK tag, from daily records kept in shared
 * preferences. component() registers a factory that needs the Context and the set of
 * HeartBeatConsumer. It builds an instance whose storage is reached only through a provider's
 * get(). getHeartBeatCode asks the storage about the tag and about the global record. Each of
 * those checks also records the time when it answers yes, so a call marks as sent whatever it
 * reports.
 */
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
public class DefaultHeartBeatInfo implements HeartBeatInfo {
  /**
   * Names the pool thread so it can be recognised in thread dumps.
   */
  private static final ThreadFactory THREAD_FACTORY =
      runnable -> new Thread(runnable, "heartbeat-information-executor");
  private Provider<HeartBeatInfoStorage> storageProvider;
  private final Executor backgroundExecutor;

  DefaultHeartBeatInfo(Context context, Set<HeartBeatConsumer> consumers) {
    // With a core size of 0 and an unbounded queue, at most one thread ever exists, so tasks run
    // one at a time. The idle thread ends after 30 seconds.
    this(
        new Lazy(() -> HeartBeatInfoStorage.getInstance(context)),
        consumers,
        new ThreadPoolExecutor(
            0,
            1,
            30L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            THREAD_FACTORY));
  }

  /**
   * Context must be registered in the container; the consumer set may be empty, as in the test.
   */
  public static Component<HeartBeatInfo> component() {
    Component.Builder builder = Component.builder(HeartBeatInfo.class);
    builder.add(Dependency.required(Context.class));
    builder.add(Dependency.setOf(HeartBeatConsumer.class));
    // Runs when the container creates the HeartBeatInfo, passing in its Context and consumer set.
    builder.factory(container -> new DefaultHeartBeatInfo(
        container.get(Context.class), container.setOf(HeartBeatConsumer.class)));
    return builder.build();
  }

  @Override
  public HeartBeat getHeartBeatCode(String sdk) {
    // One timestamp is used for both checks, and both checks run on every call before any
    // branching.
    long currentTimestampMillis = System.currentTimeMillis();
    boolean shouldSendSdkHeartBeat =
        storageProvider.get().shouldSendSdkHeartBeat(sdk, currentTimestampMillis);
    boolean shouldSendGlobalHeartBeat =
        storageProvider.get().shouldSendGlobalHeartBeat(currentTimestampMillis);
    // COMBINED is tested first because the single-flag results apply only when the other flag is
    // false.
    if (shouldSendSdkHeartBeat && shouldSendGlobalHeartBeat) {
      // Both due, e.g. on the very first call for any tag: both keys are missing, so both checks
      // return true and record now.
      return HeartBeat.COMBINED;
    } else if (shouldSendGlobalHeartBeat) {
      // Global due but this tag not: the tag was recorded within a day while the global record is
      // older.
      return HeartBeat.GLOBAL;
    } else if (shouldSendSdkHeartBeat) {
      // The tag is new or a day old, but another tag already renewed the global record today, as
      // in the test's third call.
      return HeartBeat.SDK;
    }
    // Neither record has expired, so this call wrote nothing.
    return HeartBeat.NONE;
  }

  DefaultHeartBeatInfo(
      Provider<HeartBeatInfoStorage> heartBeatProvider,
      Set<HeartBeatConsumer> consumers,
      Executor executor) {
    this.storageProvider = heartBeatProvider;
    this.backgroundExecutor = executor;
  }
}
