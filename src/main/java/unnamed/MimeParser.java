package unnamed;

import java.util.Vector;

/**
 * Finds and decodes MIME header fields, guesses a body's charset and shows a whole message.
 * (Skeleton: the bodies follow.)
 */
class MimeParser extends MailReader {

    static final byte[] CONTENT_TYPE = "content-type:".getBytes();
    static final byte[] TO_HEADER = "to:".getBytes();
    static final byte[] CC_HEADER = "cc:".getBytes();
    static final byte[] SUBJECT_HEADER = "subject:".getBytes();
    static final byte[] CHARSET_PARAM = "charset".getBytes();

    /**
     * A guessed body charset.
     */
    static class CharsetMatch {
        int charsetId;
    }

    Vector results = new Vector();

    private final MailMessage message;

    MimeParser(MailMessage message) {
        super("");
        this.message = message;
    }

    MimeParser(MailMessage message, int icon, int mode) {
        this(message);
    }

    static boolean locate(byte[] data, int off, int len, byte[] header, int[] pos) {
        return false;
    }

    static int findHeader(byte[] data, int off, int len, byte[] header, String[] values) {
        return -1;
    }

    static String findParam(byte[] data, int pos, int len, byte[] name, boolean caseSensitive) {
        return null;
    }

    static int decode(byte[] data, int off, int len, char[] out, int outOff, int charsetId) {
        return -1;
    }

    void parse(byte[] header, int headerOff, int headerLen, byte[] body, int bodyOff, int bodyLen, int unused, byte unused2, boolean unused3, int mode) {
    }
}
