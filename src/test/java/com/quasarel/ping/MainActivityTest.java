/*
 * Launches MainActivity under Robolectric and checks the first screen: the two tab labels, the
 * Start button, the dark-theme text colours and the "Your IP:" line. Every view is read straight
 * from the activity after setup(), which has already run it through create, start and resume. So
 * the test depends only on the layout, theme and address lookup that those steps apply.
 */
package com.quasarel.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchShowsTheScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabHost = activity.findViewById(R.id.tabHost_main);
        // Tab labels are read through the TabHost shadow by tag, since the tab's indicator is not
        // reachable as a plain TextView.
        assertEquals("ICMP PING", shadowOf(shadowOf(tabHost).getSpecByTag("tab_ping_icmp")).getIndicatorLabel());
        assertEquals("TCP PING", shadowOf(shadowOf(tabHost).getSpecByTag("tab_ping_tcp")).getIndicatorLabel());
        Button start = activity.findViewById(R.id.btnPing);
        assertEquals("Start", start.getText().toString());
        // The dark theme recolours the AppCompat views.
        assertEquals(activity.getColor(R.color.dark_theme_orange), start.getCurrentTextColor());
        assertEquals(activity.getColor(R.color.white),
                ((TextView) activity.findViewById(R.id.editTextTarget)).getCurrentTextColor());
        assertEquals(activity.getColor(R.color.dark_theme_textview_color),
                ((TextView) activity.findViewById(R.id.textViewYourIp)).getCurrentTextColor());
        String yourIp = ((TextView) activity.findViewById(R.id.textViewYourIp)).getText().toString();
        assertTrue(yourIp.startsWith("Your IP: "));
        // An empty remainder (no addresses listed) splits into one empty string, which the isEmpty
        // check skips, so a machine with no usable address still passes.
        for (String ip : yourIp.substring("Your IP: ".length()).split(", ")) {
            if (!ip.isEmpty()) {
                InetAddress address = InetAddress.getByName(ip);
                // Each listed address must be IPv4 and not loopback, and must belong to an
                // interface on this machine.
                assertTrue(address instanceof Inet4Address && !address.isLoopbackAddress());
                assertNotNull(NetworkInterface.getByInetAddress(address));
            }
        }
    }
}
