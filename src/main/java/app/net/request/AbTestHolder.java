package app.net.request;

/**
 * Written on the request thread. It stays empty until a data reply containing "ab" is parsed.
 */
public class AbTestHolder {
    /**
     * AB test value taken from the last data response.
     */
    public static String abValue = "";
}
