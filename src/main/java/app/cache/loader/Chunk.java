package app.cache.loader;

/**
 * Rows uploaded in one request: their ids ("4,7,") and their values joined into one body.
 */
public class Chunk {
    private final StringBuilder ids = new StringBuilder();
    private final StringBuilder content = new StringBuilder();

    void add(Object id, String value) {
        ids.append(id).append(',');
        content.append(value);
    }

    int length() {
        return content.length();
    }

    public String getIds() {
        return ids.toString();
    }

    public String getContent() {
        return content.toString();
    }
}
