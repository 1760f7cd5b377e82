package app.analytics.event;

import android.text.TextUtils;

import com.zaltavik.analysis.utils.AnalysisUtils;
import com.zaltavik.analysis.utils.tools.Tools;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.login.constants.ParamKeys;
import analysis.controller.AnalysisController;
import app.analytics.store.order.Order;
import app.analytics.store.order.OrderType;

public class EventBuilder {
    public static EventRecord createEvent(String pageName, int logType, EventLevel level, String data) {
        EventRecord record = new EventRecord();

        int tag = AnalysisUtils.getTagValue(AnalysisController.getInstance().getContext());

        // 序列化结果未被使用
        if (AnalysisController.getInstance().getUserInfo() != null) {
            serializeMap(AnalysisController.getInstance().getUserInfo().properties);
        }

        record.sessionId = AnalysisUtils.getSessionId();
        record.key = pageName;
        String safeData = data == null ? "" : data;
        String safeExt = "";
        record.value = joinFields(tag, logType, System.currentTimeMillis(),
                record.key, safeData, safeExt, record.sessionId);
        record.status = 1;
        record.level = levelCode(level);
        record.time = System.currentTimeMillis();
        return record;
    }

    private static String joinFields(int tagValue, int logType, long logDataMs, String pageName, String data, String userInfo, String sessionID) {
        StringBuilder builder = new StringBuilder();
        if (data == null) data = "";
        if (userInfo == null) userInfo = "";
        builder.append(String.valueOf(tagValue));
        builder.append("\u0001");
        builder.append(String.valueOf(logType));
        builder.append("\u0001");
        builder.append(String.valueOf(logDataMs));
        builder.append("\u0001");
        builder.append(pageName);
        builder.append("\u0001");
        builder.append(data);
        builder.append("\u0001");
        builder.append(userInfo);
        if (sessionID != null) {
            builder.append("\u0001");
            builder.append(sessionID);
        }
        builder.append(SUBFIELD_SPLITER);
        return builder.toString();
    }

    private static final char SUBFIELD_SPLITER = ';';

    private static int levelCode(EventLevel level) {
        if (level == EventLevel.ALYEventLevel_Low_Prority) {
            return 1;
        } else if (level == EventLevel.ALYEventLevel_Mid_Prority) {
            return 2;
        } else {
            return 3;
        }
    }

    public static String serializeMap(Map<String, String> map) {
        if (map == null) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(START_CHAR);
            Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                String key = entry.getKey();
                String value = entry.getValue();
                String v = sanitizeValue(value, 2);
                sb.append(key);
                sb.append(KEYVALUE_SPLITER);
                sb.append(v);
                sb.append(SUBKEYVALUE_SPLITER);
            }
            if (sb.length() > 1) sb.deleteCharAt(sb.length() - 1);
            sb.append(END_CHAR);
            return limitLength(sb.toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String sanitizeValue(String value, int mode) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            String v = value;
            if (mode != 1 && mode != 4) {
                v = v.replace(' ', '_')
                        .replace(MAPKEY_SPLITER, '_')
                        .replace(BACKTICK, '_')
                        .replace(START_CHAR, '_')
                        .replace(END_CHAR, '_')
                        .replace(COMMA, '_')
                        .replace(KEYVALUE_SPLITER, '_')
                        .replace(SUBFIELD_SPLITER, '_')
                        .replace('\'', '_')
                        .replace('\"', '_');
                return v;
            } else {
                v = v.replace(' ', '_')
                        .replace(COMMA, '_')
                        .replace('\'', '_')
                        .replace('"', '_');
                return v;
            }
        } catch (Throwable t) {
            return "";
        }
    }

    public static String limitLength(String str) {
        if (str.length() > 32 * 1024) {
            return null;
        }
        return Tools.utf8Limit(str);
    }

    public static String serializeList(List<Map<String, String>> list) {
        StringBuilder sb = new StringBuilder();
        sb.append(START_CHAR);
        for (Map<String, String> m : list) {
            StringBuilder mm = new StringBuilder();
            Iterator<Map.Entry<String, String>> it = m.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                String key = entry.getKey();
                String value = entry.getValue();
                String v = sanitizeValue(value, 2);
                mm.append(key);
                mm.append(KEYVALUE_SPLITER);
                mm.append(v);
                mm.append(SUBKEYVALUE_SPLITER);
            }
            if (mm.length() > 0) mm.deleteCharAt(mm.length() - 1);
            sb.append(mm.toString());
            sb.append(MAPKEY_SPLITER);
        }
        sb.append(END_CHAR);
        return limitLength(sb.toString().trim());
    }

    public static Order toOrder(EventRecord r) {
        Order order = new Order();
        order.type = OrderType.ALYDBOrderTypeInsertData;
        if (r.sessionId == null) {
            r.sessionId = "";
        }
        if (r.status != 1) {
            r.status = 1;
        }
        if (r.time == 0) {
            r.time = System.currentTimeMillis();
        }
        String sql = ParamKeys.INSERT_INTO + ParamKeys.TABLE_NAME + ParamKeys.VALUES_START + escapeQuotes(r.key) + "'," + r.status + ",'" + escapeQuotes(r.value) + "','" + escapeQuotes(r.sessionId) + "'," + r.level + "," + r.time + ")";
        order.sql = sql;
        order.tableName = ParamKeys.TABLE_NAME;
        return order;
    }

    // 转义 SQL 字符串字面量中的单引号
    private static String escapeQuotes(String s) {
        return s == null ? null : s.replace("'", "''");
    }

    private static final char BACKTICK = '`';
    private static final char LEFT_SQUARE_BRACKET = '[';
    private static final char RIGHT_SQUARE_BRACKET = ']';
    private static final char COMMA = ',';
    private static final char START_CHAR = LEFT_SQUARE_BRACKET;
    private static final char END_CHAR = RIGHT_SQUARE_BRACKET;
    private static final char MAPKEY_SPLITER = 0x5e;
    private static final char SUBKEYVALUE_SPLITER = BACKTICK;
    private static final char KEYVALUE_SPLITER = ':';
}
