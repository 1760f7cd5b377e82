package analysis.controller;

import java.util.Map;

public class SessionState {
    public String token;
    public String pid;
    public String appKey;
    public int sdkVersion;
    public String firebaseId;
    public String afid;
    /**
     * advertisingId and userAgent start as empty strings rather than null.
     */
    public String advertisingId = "";
    public boolean disabled;
    public String userAgent = "";

    public long sessionTime;

    public Map<String, String> headers;
    public Map<String, Object> extras;
}
