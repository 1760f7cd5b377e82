package database.session.event;

/**
 * Posted when rows remain after a poll, to poll for the next batch.
 */
class NextPollTask implements Runnable {
    final EventDbSession session;

    NextPollTask(EventDbSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        session.scheduleQuery();
    }
}
