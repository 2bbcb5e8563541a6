/*
 * Registers one fixed LibraryVersion and one derived from the Context, then reads both back from
 * the runtime's set.
 */
package com.google.firebase.p;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryVersionComponentTest {
    @Test
    public void componentsGiveLibraryNameAndVersion() {
        Context ctx = RuntimeEnvironment.getApplication();
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.of(ctx, Context.class),
                LibraryVersionComponent.create("fire-core", "1.2.3"),
                LibraryVersionComponent.fromContext(
                        "fire-android", context -> "v-" + context.getPackageName()));
        // Keyed by name, so the checks don't depend on the set's order.
        Map<String, String> versions = new HashMap<>();
        for (LibraryVersion lib : runtime.setOf(LibraryVersion.class)) {
            versions.put(lib.getLibraryName(), lib.getVersion());
        }
        assertEquals("1.2.3", versions.get("fire-core"));
        // The extractor put v- in front of the app's package name.
        assertEquals("v-com.quasarel.ping", versions.get("fire-android"));
        // Exactly two entries, so no other component added to the set.
        assertEquals(2, versions.size());
    }
}
