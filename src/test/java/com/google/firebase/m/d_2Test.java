package com.google.firebase.m;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.firebase.components.e;

import java.util.Collections;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class d_2Test {
    @Test
    public void heartbeatIsDueOncePerDayPerTag() {
        Context ctx = RuntimeEnvironment.getApplication();
        f heartbeat = d_2.b().f(new e() {
            public <T> T a(Class<T> c) {
                return c.cast(ctx);
            }

            public <T> Set<T> b(Class<T> c) {
                return Collections.emptySet();
            }
        });
        assertEquals(f.a_2.COMBINED, heartbeat.a("fire-core"));
        assertEquals(f.a_2.NONE, heartbeat.a("fire-core"));
        assertEquals(f.a_2.SDK, heartbeat.a("fire-analytics"));
    }
}
