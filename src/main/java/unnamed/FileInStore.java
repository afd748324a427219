package unnamed;

/**
 * The caches of file entries (record type 2) and their data chunks (type 3).
 */
class FileInStore {

    private static final MessageCache entries = new MessageCache(2);
    private static final MessageCache chunks = new MessageCache(3);

    static MessageCache entryStore() {
        return entries;
    }

    static MessageCache dataStore() {
        return chunks;
    }
}
