/*
 * A poll request stamped with its creation time in milliseconds.
 */
package database.session.event;

public class QueuedEvent {
    public long timeMillis;

    public static QueuedEvent create() {
        QueuedEvent ev = new QueuedEvent();
        ev.timeMillis = System.currentTimeMillis();
        return ev;
    }
}
