package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * The bytes of one serialized record.
 */
class RecordBuffer extends ByteArrayOutputStream {

    RecordBuffer(int size) {
        super(size);
    }

    byte[] getBytes() {
        return toByteArray();
    }
}
