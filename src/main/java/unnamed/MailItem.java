package unnamed;

/**
 * A record of the mail store. The low four bits of a record's first int give its type; every
 * record holds its key as a long at offset 4.
 */
abstract class MailItem {

    int flags;
    long messageId;
    int slot;
    long tag;

    /**
     * Reads a big-endian int.
     */
    static int readInt(byte[] buf, int off) {
        return Dictionary.unpackInt(buf, off);
    }

    abstract RecordBuffer serialize() throws Throwable;
}
