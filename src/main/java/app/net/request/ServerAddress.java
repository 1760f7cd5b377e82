package app.net.request;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The server-address setting: the system property sdk.server.base (e.g. "http://127.0.0.1:34567")
 * replaces the scheme, host and port of a request URL; its path and query stay. Unset, the URL is
 * returned unchanged.
 */
public class ServerAddress {
    public static final String PROPERTY = "sdk.server.base";

    public static String apply(String urlStr) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.isEmpty()) {
            return urlStr;
        }
        try {
            URL url = new URL(urlStr);
            URL baseUrl = new URL(base);
            return new URL(baseUrl.getProtocol(), baseUrl.getHost(), baseUrl.getPort(), url.getFile()).toString();
        } catch (MalformedURLException e) {
            // Left as written, so the caller meets the malformed URL as before.
            return urlStr;
        }
    }
}
