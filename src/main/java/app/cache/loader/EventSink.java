package app.cache.loader;

/**
 * The owner of a LoadQueue: it says whether the network is up and hears how each chunk ended.
 */
public interface EventSink {
    boolean isConnected();

    /**
     * sent is true once the server has the chunk, so its rows may be deleted.
     */
    void dispatchCallback(Chunk chunk, boolean sent);
}
