// Stands in for the maker's utility library (commonbase).
package com.ellerix.commonbase;

import javax.servlet.http.HttpServletRequest;

public class HttpTools {
    /** The client address: the first proxy-forwarded address when present, else the remote address. */
    public static String getIpAddr(HttpServletRequest request) {
        for (String h : new String[]{"X-Forwarded-For", "X-Real-IP", "Proxy-Client-IP", "WL-Proxy-Client-IP"}) {
            String ip = request.getHeader(h);
            if (ip != null && !ip.isEmpty() && !"unknown".equalsIgnoreCase(ip)) {
                return ip.split(",")[0].trim();
            }
        }
        return request.getRemoteAddr();
    }
}
