package com.zaltavik.zflog;

import java.util.HashMap;

import app.report.ReportManager;

/**
 * Log reports from the game. Each call hands its values to ReportManager.reportLog in its order:
 * user as the event name, passwd as the event data, zone as the event type, server as the log
 * channel and the extra map as the event params. A value not given is passed on as null.
 */
public class ZFLogReport {

    public static void logReport(String user, String passwd, String zone) {
        logReportWithServerAndExtraMap(user, passwd, zone, null, null);
    }

    public static void logReportWithExtraMap(String user, String passwd, String zone,
                                             HashMap<String, String> extraMap) {
        logReportWithServerAndExtraMap(user, passwd, zone, null, extraMap);
    }

    public static void logReportWithServer(String user, String passwd, String zone, String server) {
        logReportWithServerAndExtraMap(user, passwd, zone, server, null);
    }

    public static void logReportWithServerAndExtraMap(String user, String passwd, String zone,
                                                      String server, HashMap<String, String> extraMap) {
        ReportManager.getInstance().reportLog(user, passwd, zone, server, extraMap);
    }
}
