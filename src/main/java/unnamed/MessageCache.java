package unnamed;

import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;

/**
 * Stores the items of one record type in the mail store and finds their records by key.
 */
class MessageCache {

    /**
     * Record key (the long at offset 4) to record id, for the whole store.
     */
    static Hashtable index;

    private final int type;

    MessageCache(int type) {
        this.type = type;
    }

    static Hashtable index() throws Exception {
        if (index == null) {
            Hashtable built = new Hashtable();
            RecordEnumeration en = MailMan.mailStore.enumerateRecords(null, null, false);
            while (en.hasNextElement()) {
                int id = en.nextRecordId();
                byte[] rec = MailMan.mailStore.getRecord(id);
                long key = ((long) MailItem.readInt(rec, 4) << 32) | (MailItem.readInt(rec, 8) & 0xFFFFFFFFL);
                built.put(new Long(key), new Integer(id));
            }
            en.destroy();
            index = built;
        }
        return index;
    }

    /**
     * Adds the item as a new record of this cache's type; gives its record id, or null on failure.
     */
    Integer insert(MailItem item, boolean unused) {
        try {
            item.slot = (item.slot & ~0xF) | type;
            byte[] rec = item.serialize().getBytes();
            Hashtable ids = index();
            Integer id = new Integer(MailMan.mailStore.addRecord(rec, 0, rec.length));
            ids.put(new Long(item.tag), id);
            return id;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Rewrites the item's record; false when it is not stored or the write fails.
     */
    boolean update(MailItem item) {
        try {
            byte[] rec = item.serialize().getBytes();
            Integer id = (Integer) index().get(new Long(item.tag));
            if (id == null) {
                return false;
            }
            MailMan.mailStore.setRecord(id.intValue(), rec, 0, rec.length);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
