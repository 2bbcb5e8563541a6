package com.google.firebase.p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.components.d_2;
import com.google.firebase.components.e;

import java.util.Collections;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class hTest {
    private static void assertLibrary(String name, String version, d_2<?> component) {
        Context ctx = RuntimeEnvironment.getApplication();
        f lib = (f) component.f(new e() {
            public <T> T a(Class<T> c) {
                return c.cast(ctx);
            }

            public <T> Set<T> b(Class<T> c) {
                return Collections.emptySet();
            }
        });
        assertTrue(component.d());
        assertEquals(name, lib.b());
        assertEquals(version, lib.c());
    }

    @Test
    public void componentsGiveLibraryNameAndVersion() {
        assertLibrary("fire-core", "1.2.3", h.a("fire-core", "1.2.3"));
        assertLibrary("fire-android", "v-com.quasarel.ping",
                h.b("fire-android", ctx -> "v-" + ctx.getPackageName()));
    }
}
