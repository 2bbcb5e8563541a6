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
        assertEquals("ICMP PING", shadowOf(shadowOf(tabHost).getSpecByTag("tab_ping_icmp")).getIndicatorLabel());
        assertEquals("TCP PING", shadowOf(shadowOf(tabHost).getSpecByTag("tab_ping_tcp")).getIndicatorLabel());
        assertEquals("Start", ((Button) activity.findViewById(R.id.btnPing)).getText().toString());
        String yourIp = ((TextView) activity.findViewById(R.id.textViewYourIp)).getText().toString();
        assertTrue(yourIp.startsWith("Your IP: "));
        for (String ip : yourIp.substring("Your IP: ".length()).split(", ")) {
            if (!ip.isEmpty()) {
                InetAddress address = InetAddress.getByName(ip);
                assertTrue(address instanceof Inet4Address && !address.isLoopbackAddress());
                assertNotNull(NetworkInterface.getByInetAddress(address));
            }
        }
    }
}
