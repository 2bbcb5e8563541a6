/*
 * Checks Version's numeric ordering, equality and hash code, text form, DEFAULT value and the
 * range check on its three components.
 */
package version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionTest {
    @Test
    public void versionsCompareByComponentsAndRejectOutOfRange() {
        // Components compare as numbers, not text: 2 is less than 10, so 1.2.3 sorts before
        // 1.10.0.
        assertTrue(new Version(1, 2, 3).compareTo(new Version(1, 10, 0)) < 0);
        // The major part decides first, even against the top values 1.255.255.
        assertTrue(new Version(2, 0, 0).compareTo(new Version(1, 255, 255)) > 0);
        assertTrue(new Version(1, 2, 4).compareTo(new Version(1, 2, 3)) > 0);
        assertEquals(0, new Version(1, 2, 3).compareTo(new Version(1, 2, 3)));
        assertEquals(new Version(1, 2, 3), new Version(1, 2, 3));
        assertEquals(new Version(1, 2, 3).hashCode(), new Version(1, 2, 3).hashCode());
        assertNotEquals(new Version(1, 2, 3), new Version(3, 2, 1));
        assertEquals("1.10.0", new Version(1, 10, 0).toString());
        assertEquals(new Version(1, 0, 0), Version.Companion.getDEFAULT());
        // 255 is accepted above, while 256 as major or -1 as minor throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new Version(256, 0, 0));
        assertThrows(IllegalArgumentException.class, () -> new Version(1, -1, 0));
    }
}
