package com.google.firebase.m;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class d_2Test {
    @Test
    public void heartbeatIsDueOncePerDayPerTag() {
        Context ctx = RuntimeEnvironment.getApplication();
        f heartbeat = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.of(ctx, Context.class), d_2.b()).get(f.class);
        assertEquals(f.a_2.COMBINED, heartbeat.a("fire-core"));
        assertEquals(f.a_2.NONE, heartbeat.a("fire-core"));
        assertEquals(f.a_2.SDK, heartbeat.a("fire-analytics"));
    }
}
