/*
 * Builds DefaultHeartBeatInfo through a ComponentRuntime with only a Context registered, and
 * checks the once-a-day logic across calls.
 */
package com.google.firebase.m;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.heartbeatinfo.HeartBeatInfo;
import com.google.firebase.heartbeatinfo.HeartBeatInfo.HeartBeat;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefaultHeartBeatInfoTest {
    @Test
    public void heartbeatIsDueOncePerDayPerTag() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The executor is Runnable::run, which runs tasks on the calling thread; Component.of
        // supplies the Context the heartbeat component requires.
        HeartBeatInfo heartbeat = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.of(ctx, Context.class), DefaultHeartBeatInfo.component())
                .get(HeartBeatInfo.class);
        // First call: no records exist yet, so both are due and both are recorded.
        assertEquals(HeartBeat.COMBINED, heartbeat.getHeartBeatCode("fire-core"));
        assertEquals(HeartBeat.NONE, heartbeat.getHeartBeatCode("fire-core"));
        // The new tag is due, but the global record from the first call is under a day old, giving
        // SDK.
        assertEquals(HeartBeat.SDK, heartbeat.getHeartBeatCode("fire-analytics"));
    }
}
