/*
 * Holds one analytics event in the form it is stored in, and toOrder writes its key, status,
 * value, session, level and time into one insert statement.
 */
package app.analytics.event;

public class EventRecord {
    /**
     * 事件标识
     */
    public String  key;

    /**
     * 状态（入库时固定为 1）
     */
    public int     status;

    /**
     * 优先级等级（映射自 EventLevel：低/中/高）
     */
    public int     level;

    /**
     * 预留字段，未使用
     */
    public int     priority;

    /**
     * 会话标识
     */
    public String  sessionId;

    /**
     * 事件入库时间戳（毫秒）
     */
    public long    time;

    /**
     * 合并后的单条记录字符串
     */
    public String  value;
}
