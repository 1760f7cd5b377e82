/*
 * One request for the queue: its kind, SQL, table, callback and payload.
 */
package app.analytics.store.order;

public class Order {
    public OrderType type;
    public String sql;
    public String tableName;
    public QueryCallback callback;
    public Object obj;
}
