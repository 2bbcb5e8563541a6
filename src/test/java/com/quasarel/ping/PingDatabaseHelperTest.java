/*
 * Checks that PingDatabaseHelper reads rows back with every column intact and exports them as
 * semicolon-separated CSV. Rows are written through WSTContentProviderTest.insert, which derives
 * the remaining columns from size, time and ttl. Because of that, assertRow can recompute every
 * expected value from those three inputs.
 */
package com.quasarel.ping;

import static com.quasarel.ping.WSTContentProviderTest.insert;
import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PingDatabaseHelperTest {
    private final PingDatabaseHelper db = new PingDatabaseHelper(RuntimeEnvironment.getApplication());

    /**
     * Mirrors the values insert derives: for time 1.5 the expected min is 0.75, avg 1.5 and max
     * 3.0.
     */
    private static void assertRow(PingResult r, int size, float time, int ttl) {
        assertEquals(size, r.getPacketSize());
        assertEquals(time, r.getResponseTime(), 0f);
        assertEquals(ttl, r.getTtl());
        assertEquals("2024-05-06 07:08:09", r.getTimestamp());
        assertEquals("", r.getStatus());
        assertEquals(1, r.getReceivedPackets());
        assertEquals(2, r.getTransmittedPackets());
        assertEquals(time / 2, r.getMinTime(), 0f);
        assertEquals(time, r.getAvgTime(), 0f);
        assertEquals(time * 2, r.getMaxTime(), 0f);
        assertEquals(50f, r.getPacketLossPercent(), 0f);
    }

    @Test
    public void latestAndByIdReadEveryColumn() {
        long first = insert(64, 1.5f, 50);
        insert(128, 2.5f, 60);
        // The latest result is the row inserted second, not the one with the lower id.
        assertRow(db.getLatestResult(), 128, 2.5f, 60);
        assertRow(db.getResultById((int) first), 64, 1.5f, 50);
    }

    @Test
    public void csvHasUnitHeadersAndIsEmptyWithoutRows() {
        // With no rows the export is empty, not even a header line.
        assertEquals("", db.exportAsCsv().toString());
        insert(64, 1.5f, 50);
        // Headers carry their units, and floats print in Java's default form (0.75, 3.0), while
        // the loss column prints as 50.
        assertEquals("_id;_packetsize;_responsetime (ms);_ttl;_timestamp;_status;_receivedpackets;"
                        + "_transmittedpackets;_mintime (ms);_avgtime (ms);_maxtime (ms);_packetlosspercent %;\n"
                        + "1;64;1.5;50;2024-05-06 07:08:09;;1;2;0.75;1.5;3.0;50;\n",
                db.exportAsCsv().toString());
    }
}
