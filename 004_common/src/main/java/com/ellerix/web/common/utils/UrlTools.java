/*
 * Finds a local IPv4 address by walking the network interfaces in the order the JDK lists them and
 * returning the first non-loopback IPv4 address as text.
 */
package com.ellerix.web.common.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 本机网络地址
 */
public class UrlTools {

    /**
     * 本机第一个非回环的IPv4地址，没有时返回空串
     */
    public static String getV4IP() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Only the address type and the loopback flag are tested, so the result is
                    // whichever matching address the enumeration reaches first.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A failure while listing interfaces gives the same empty string as finding no match.
            return "";
        }
        return "";
    }
}
