/*
 * Exercises WSTContentProvider through the app's ContentResolver: inserting, querying, updating
 * and deleting by id URI, changing the sort order through call, and refusing unknown URIs. The
 * static insert helper builds a full result row and is shared with the other test classes. Those
 * classes rely on the row id it parses from the returned URI.
 */
package com.quasarel.ping;

import static com.quasarel.ping.WSTContentProvider.CONTENT_URI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WSTContentProviderTest {
    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    /** Stores a result row the way PingTask does and returns its id; also used by the other tests. */
    static long insert(int size, float time, int ttl) {
        // Min, average and max derive from time (for time 2: 1, 2 and 4), so callers can check
        // every column from three inputs.
        ContentValues v = new ContentValues();
        v.put("_packetsize", size);
        v.put("_responsetime", time);
        v.put("_ttl", ttl);
        v.put("_status", "");
        v.put("_receivedpackets", 1);
        v.put("_transmittedpackets", 2);
        v.put("_mintime", time / 2);
        v.put("_avgtime", time);
        v.put("_maxtime", time * 2);
        v.put("_packetlosspercent", 50f);
        v.put("_timestamp", "2024-05-06 07:08:09");
        Uri u = RuntimeEnvironment.getApplication().getContentResolver().insert(CONTENT_URI, v);
        // The returned URI ends in the new row id; parseLong throws if that segment is not a
        // number.
        return Long.parseLong(u.getLastPathSegment());
    }

    private List<Integer> ttls(Uri uri) {
        List<Integer> l = new ArrayList<>();
        // Only _ttl is projected, so column 0 is the TTL; try-with-resources closes the cursor.
        try (Cursor c = cr.query(uri, new String[]{"_ttl"}, null, null, null)) {
            while (c.moveToNext()) {
                l.add(c.getInt(0));
            }
        }
        return l;
    }

    @Test
    public void insertQueryUpdateDeleteById() {
        Uri first = ContentUris.withAppendedId(CONTENT_URI, insert(64, 1f, 10));
        insert(32, 2f, 20);
        // The id URI selects just that row, not the whole table.
        assertEquals(List.of(10), ttls(first));
        ContentValues v = new ContentValues();
        v.put("_ttl", 99);
        assertEquals(1, cr.update(first, v, null, null));
        // In the default order the second row comes before the updated first one.
        assertEquals(List.of(20, 99), ttls(CONTENT_URI));
        assertEquals(1, cr.delete(first, null, null));
        // After the delete, the id URI matches nothing.
        assertEquals(List.of(), ttls(first));
        assertEquals(List.of(20), ttls(CONTENT_URI));
    }

    @Test
    public void changeOrderTakesOnlyColumnsWithAscOrDesc() {
        insert(64, 1f, 30);
        insert(64, 1f, 10);
        insert(64, 1f, 20);
        // changeOrder sets the ordering that later queries use, here ascending TTL.
        cr.call(CONTENT_URI, "changeOrder", "_ttl ASC", null);
        assertEquals(List.of(10, 20, 30), ttls(CONTENT_URI));
        // An argument that is not a column followed by ASC or DESC throws, and the order set
        // before stays in effect.
        assertThrows(IllegalArgumentException.class,
                () -> cr.call(CONTENT_URI, "changeOrder", "_id; DROP TABLE results", null));
        assertEquals(List.of(10, 20, 30), ttls(CONTENT_URI));
    }

    @Test
    public void unknownUriIsRefused() {
        // Same authority, but a path the provider does not match.
        Uri other = Uri.parse("content://com.quasarel.ping.contentprovider/other");
        assertThrows(IllegalArgumentException.class, () -> cr.query(other, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> cr.delete(other, null, null));
    }
}
