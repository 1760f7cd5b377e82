/*
 * Plain mutable holder of session identifiers, settings and maps, with public fields and no
 * methods.
 */
package analysis.controller;

import java.util.Map;

public class SessionState {
    public String userId;
    public String pid;
    public String appKey;
    public int sdkVersion;
    public String firebaseId;
    public String afid;
    /**
     * advertisingId and userAgent start as empty strings; the other reference fields, maps
     * included, start null until assigned.
     */
    public String advertisingId = "";
    public boolean disabled;
    public String userAgent = "";

    public long lastSessionTime;

    public Map<String, String> headers;
    public Map<String, String> extraMap;

    public String customerId;
    public String installInfo;
    public String channel;
    public int appType;
    public int configVersion;
    public Map<String, String> properties;
    public Map<String, Object> configMap;
}
