/*
 * Keeps two maps: host, then cookie name to value, both kept in first-insertion order and guarded
 * by this instance's lock.
 */
package com.lanviren.utils.net;

import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Keeps the cookies that responses set, by host, and sends them with later requests there. */
public class CookieManager {
    private final Map<String, Map<String, String>> cookies = new LinkedHashMap<String, Map<String, String>>();

    /**
     * Only the part before the first ';' is kept, so "sid=abc; Path=/" stores sid → abc and
     * attributes are dropped. A pair with no name ('=' missing or first) is skipped, and a later
     * value for a name replaces the earlier one. The status line's null header key fails
     * equalsIgnoreCase, so it is passed over.
     */
    public synchronized void saveCookies(HttpURLConnection connection) {
        String host = connection.getURL().getHost();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) continue;
            for (String cookie : header.getValue()) {
                String pair = cookie.split(";", 2)[0];
                int eq = pair.indexOf('=');
                if (eq <= 0) continue;
                if (!cookies.containsKey(host)) cookies.put(host, new LinkedHashMap<String, String>());
                cookies.get(host).put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
    }

    public synchronized void loadCookies(HttpURLConnection connection) {
        // Keyed by host alone, so every port and path on that host gets the same cookies, joined
        // as "a=1; b=2".
        Map<String, String> kept = cookies.get(connection.getURL().getHost());
        if (kept == null || kept.isEmpty()) return;
        StringBuilder header = new StringBuilder();
        for (Map.Entry<String, String> cookie : kept.entrySet()) {
            if (header.length() > 0) header.append("; ");
            header.append(cookie.getKey()).append('=').append(cookie.getValue());
        }
        connection.setRequestProperty("Cookie", header.toString());
    }
}
