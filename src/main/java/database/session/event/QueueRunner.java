package database.session.event;

import com.zaltavik.analysis.sdk.api.ALYSDKConstant;
import com.zaltavik.analysis.utils.SdkLogger;

/**
 * Drains pending requests on the session's handler thread. It queues one poll of the events table
 * on the database thread for each request that passes the user-id and timing checks.
 */
class QueueRunner implements Runnable {
    final EventDbSession session;

    QueueRunner(EventDbSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        session.lockRead();
        session.scheduled = false;
        session.running = true;
        session.unlockRead();
        boolean canQuery = true;
        // The user id is looked up only until a miss sets userIdWarned. After that,
        // retryAfterUserId must clear the flag first.
        if (session.network != null && !session.hasUserId) {
            if (!session.userIdWarned) {
                session.hasUserId = session.network.hasUserId();
            }
            if (!session.hasUserId) {
                session.userIdWarned = true;
                if (ALYSDKConstant.DEBUG) {
                    SdkLogger.log("tryExeQueryRequest, userid，未获取");
                }
                canQuery = false;
            }
        }
        while (canQuery) {
            session.lockRead();
            QueuedEvent event = null;
            if (session.pending.size() > 0) {
                event = session.pending.remove(0);
            } else {
                // An empty queue ends the loop, and the continue below re-checks canQuery. The run
                // ends under the lock, so a request added after this check posts a new one.
                canQuery = false;
                session.running = false;
            }
            session.unlockRead();
            if (event == null) {
                continue;
            } else {
                // Requests queued within 20 ms of the last query are dropped.
                if (session.lastQueryTime > 0 && event.timeMillis > 0) {
                    if (Math.abs(event.timeMillis - session.lastQueryTime) < 20) {
                        continue;
                    }
                }
                if (session.network != null) {
                    // Set before issuing the query, so the next requests are compared against this
                    // one.
                    session.lastQueryTime = System.currentTimeMillis();
                    session.network.runOnDbThread(new PollCallback(this), null);
                } else if (ALYSDKConstant.DEBUG) {
                    SdkLogger.log("tryExeQueryRequest, 未设置_dbSessionCallback，无法查询发送数据");
                }
            }
        }
        session.lockRead();
        // Cleared so that the next scheduleQuery posts a fresh run.
        session.running = false;
        session.unlockRead();
    }

}
