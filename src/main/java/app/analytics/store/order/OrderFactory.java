/*
 * Builds Orders in three shapes: a query carrying a table and a cursor callback, a void call
 * carrying only a callback and a payload, and bare SQL of a type the caller picks.
 */
package app.analytics.store.order;

public class OrderFactory {
    public static Order queryOrder(String sql, String tableName, QueryCallback callback) {
        Order orderInfo = new Order();
        orderInfo.tableName = tableName;
        orderInfo.sql = sql;
        orderInfo.type = OrderType.ALYDBOrderTypeQueryData;
        orderInfo.callback = callback;
        return orderInfo;
    }
    public static Order voidCallOrder(QueryCallback callback, Object obj) {
        Order orderInfo = new Order();
        orderInfo.type = OrderType.ALYDBOrderTypeExeVoidCall;
        orderInfo.callback = callback;
        orderInfo.obj = obj;
        return orderInfo;
    }
    /**
     * No table name is set here, so an insert built this way causes no observer refresh in
     * QueueWorker.
     */
    public static Order sqlOrder(String sql, OrderType type) {
        Order order = new Order();
        order.sql = sql;
        order.type = type;
        return order;
    }
}
