/*
 * Returns, as a new list on each call, the text form of the addresses of every network interface
 * that is up and not loopback. With the flag set, only IPv4 addresses are kept.
 */
package common.network.ip.lookup;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the addresses of this device's network interfaces that are up and not loopback.
 */
public class IpAddressResolver {
    /**
     * Fixed at construction; decides whether IPv6 addresses are dropped.
     */
    private final boolean ipv4Only;

    public IpAddressResolver(Context context, boolean ipv4Only) {
        this.ipv4Only = ipv4Only;
    }

    /**
     * Addresses in interface order; with ipv4Only set, IPv6 addresses are left out. An error while
     * listing the interfaces gives the addresses found so far.
     */
    public List<String> getIpAddresses() {
        List<String> addresses = new ArrayList<>();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // With ipv4Only false every address is kept; the IPv6 text from getHostAddress
                    // can end in a %scope suffix.
                    if (!ipv4Only || address instanceof Inet4Address) {
                        addresses.add(address.getHostAddress());
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return addresses;
    }
}
