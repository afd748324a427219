/*
 * Reads integer settings from the mail store. The first lookup loads every type-4 record into one
 * table, and later lookups are answered from it until cache is reset to null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;

/**
 * The mail app's settings: records of type 4 hold, after their int and long key, pairs of a UTF
 * name and an int value.
 */
class MailSettings {

    static Hashtable cache;

    static int getInt(String name, int def) {
        if (cache == null) {
            Hashtable loaded = new Hashtable();
            try {
                RecordEnumeration en = MailMan.mailStore.enumerateRecords(null, null, false);
                while (en.hasNextElement()) {
                    byte[] rec = en.nextRecord();
                    if ((MailItem.readInt(rec, 0) & 0xF) == 4) {
                        // Skips the 12 bytes of type int and long key; a later pair with the same
                        // name replaces the earlier one.
                        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rec, 12, rec.length - 12));
                        while (in.available() > 0) {
                            loaded.put(in.readUTF(), new Integer(in.readInt()));
                        }
                    }
                }
                en.destroy();
            } catch (Exception e) {
            }
            // Kept even after a failed read, so the pairs read so far stand and the store is not
            // read again.
            cache = loaded;
        }
        Integer value = (Integer) cache.get(name);
        return value == null ? def : value.intValue();
    }
}
