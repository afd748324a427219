/*
 * Runs the MailMan MIDlet in the host over its record store, emptying the store before each test
 * and starting the app again over it. Helpers build raw records, add serialized messages, restart
 * the app and pick files from the file list. The tests check which store is kept at start,
 * compaction and exit from the store menu, export and import of .exp files, a fixed store, and how
 * file entries and data chunks are saved once and then updated.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MailTest {

    @Before
    public void start() throws Throwable {
        Host.start("unnamed.MailMan");
        // Record stores outlive the MIDlet in the host, so each test begins with an empty one
        RecordEnumeration en = MailMan.mailStore.enumerateRecords(null, null, false);
        while (en.hasNextElement()) {
            MailMan.mailStore.deleteRecord(en.nextRecordId());
        }
        // Restarting after the records are removed lets the app start over an empty store.
        restart();
    }

    /**
     * Builds a raw record: an int type and a long key, and, when name is not null, a UTF string
     * and an int value, all big-endian as DataOutputStream writes them. With a null name the
     * record is 12 bytes.
     */
    static byte[] record(int type, long key, String name, int value) throws Throwable {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(type);
        out.writeLong(key);
        if (name != null) {
            out.writeUTF(name);
            out.writeInt(value);
        }
        return bytes.toByteArray();
    }

    static void add(RecordStore store, byte[] rec) throws Throwable {
        store.addRecord(rec, 0, rec.length);
    }

    static void addMessage(RecordStore store, String summary) throws Throwable {
        MailMessage message = new MailMessage();
        message.summary = summary;
        add(store, message.serialize().getBytes());
    }

    /** Starts the app again over the stores as they are now. */
    static void restart() throws Throwable {
        // The old handle is closed and cleared before startApp runs again.
        MailMan.mailStore.closeRecordStore();
        MailMan.mailStore = null;
        MIDletBridge.getMIDletAccess().startApp();
    }

    static String menuText() throws Throwable {
        // The store menu is a Form whose first item holds its text.
        return ((StringItem) ((Form) Host.current()).get(0)).getText();
    }

    /**
     * Selects the row equal to file, keeping the last one if several match, then issues Select;
     * with no match the current selection is left as it was.
     */
    static void choose(String file) throws Throwable {
        List files = (List) Host.current();
        for (int i = 0; i < files.size(); i++) {
            if (files.getString(i).equals(file)) {
                files.setSelectedIndex(i, true);
            }
        }
        Host.command(List.SELECT_COMMAND);
    }

    @Test
    public void startKeepsTheNewestStoreAndListsItsMessages() throws Throwable {
        // With stores named 100 and 200, start keeps 200, deletes 100, and lists both of its
        // messages in an order the test does not fix.
        RecordStore older = RecordStore.openRecordStore("100", true);
        addMessage(older, "old");
        older.closeRecordStore();
        RecordStore newer = RecordStore.openRecordStore("200", true);
        addMessage(newer, "first");
        addMessage(newer, "second");
        newer.closeRecordStore();
        restart();
        assertEquals("200", MailMan.mailStore.getName());
        assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("100"));
        List list = (List) Host.current();
        assertEquals(2, list.size());
        assertTrue(list.getString(0).equals("first") || list.getString(1).equals("first"));
    }

    @Test
    public void storeMenuCompactsAndEndsTheAppWhenLocked() throws Throwable {
        // Two types are ORed with 0x100, and there is one plain type 11 and a storeFlags setting
        // of 3. The menu counts 4 records, and compaction leaves 2 in a store under a new name.
        add(MailMan.mailStore, record(10 | 0x100, 1, null, 0));
        add(MailMan.mailStore, record(11 | 0x100, 2, null, 0));
        add(MailMan.mailStore, record(11, 3, null, 0));
        add(MailMan.mailStore, record(4, 4, "storeFlags", 3));
        String before = MailMan.mailStore.getName();
        // Commands are found by priority: 2 opens the store menu, 100 compacts and reports OK, and
        // 1 ends the app.
        Host.command(Host.find(2));
        // An index above zero means tl02, a newline, 4 and a newline appear after the start of the
        // menu text.
        assertTrue(menuText().indexOf("tl02:\n4\n") > 0);
        Host.command(Host.find(100));
        assertEquals("tl00: OK!", menuText());
        assertEquals(2, MailMan.mailStore.getNumRecords());
        assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains(before));
        Host.command(Host.find(1));
        assertFalse(Host.midlet() instanceof MailMan);
    }

    @Test
    public void exportAndImportThroughTheNavigator() throws Throwable {
        addMessage(MailMan.mailStore, "kept");
        // Here priority 10 opens the file navigator and 1 returns to the menu; 11 exports to the
        // chosen file and 13 imports from it.
        Host.command(Host.find(2));
        Form menu = (Form) Host.current();
        Host.command(Host.find(10));
        assertTrue(Host.current() instanceof AppNavigator);
        Host.command(Host.find(1));
        assertEquals(menu, Host.current());
        Host.command(Host.find(11));
        choose("store.exp");
        assertEquals(menu, Host.current());
        addMessage(MailMan.mailStore, "dropped");
        String before = MailMan.mailStore.getName();
        // Importing store.exp leaves only the one exported message, in a store with a different
        // name.
        Host.command(Host.find(13));
        choose("store.exp");
        assertEquals(1, MailMan.mailStore.getNumRecords());
        assertNotEquals(before, MailMan.mailStore.getName());

        FileStore file = FileStore.open(FileStore.getDir() + "add.exp", FileStore.WRITE);
        byte[] rec = record(11, 9, null, 0);
        // A hand-written file in the export layout with one type-11 record; importing it leaves 2
        // records where there was 1, so it adds to the store.
        file.write(new byte[] {'E', 'x', 'p', 11, 1, 0, 0, 0, (byte) rec.length}, 0, 9);
        file.write(rec, 0, rec.length);
        file.write(new byte[1], 0, 1);
        file.close();
        Host.command(Host.find(13));
        choose("add.exp");
        assertEquals(2, MailMan.mailStore.getNumRecords());

        file = FileStore.open(FileStore.getDir() + "bad.exp", FileStore.WRITE);
        // A file without the expected start is refused with an alert, and the store keeps its one
        // message, which the list then shows.
        file.write("Bad!".getBytes(), 0, 4);
        file.close();
        Host.command(Host.find(13));
        choose("bad.exp");
        assertEquals("Bad format!", ((Alert) Host.current()).getString());
        Host.display().setCurrent(menu);
        Host.command(Host.find(1));
        assertEquals(1, ((List) Host.current()).size());
    }

    @Test
    public void fixedStoreIsNotCompactedAndImportEmptiesItInPlace() throws Throwable {
        // A fixedStore setting of 1 hides the compact command and keeps the store's name across
        // import; import then empties the store in place, leaving only the one record that was
        // exported.
        add(MailMan.mailStore, record(4, 4, "fixedStore", 1));
        restart();
        String name = MailMan.mailStore.getName();
        Host.command(Host.find(2));
        assertNull(Host.find(100));
        Host.command(Host.find(11));
        choose("store.exp");
        add(MailMan.mailStore, record(11, 5, null, 0));
        Host.command(Host.find(13));
        choose("store.exp");
        assertEquals(name, MailMan.mailStore.getName());
        assertEquals(1, MailMan.mailStore.getNumRecords());
    }

    @Test
    public void fileEntriesAreInsertedOnceThenUpdated() throws Throwable {
        // Saving the same entry twice keeps one record: the first save inserts it and the second,
        // with count 5, updates it. The data chunk behaves the same, so the store ends with 2
        // records.
        FileEntry entry = new FileEntry("notes.txt");
        entry.id = 0x12345;
        assertTrue(entry.save());
        entry.count = 5;
        assertTrue(entry.save());
        FileDataEntry chunk = new FileDataEntry();
        chunk.id = 0x777;
        chunk.resetBuffer();
        chunk.payload[0] = 42;
        assertTrue(chunk.store());
        chunk.size = 1;
        assertTrue(chunk.store());
        assertEquals(2, MailMan.mailStore.getNumRecords());

        // MessageCache.index maps each key, as a Long, to its record id, which lets the test read
        // back what was stored.
        int id = ((Integer) MessageCache.index.get(new Long(0x12345))).intValue();
        FileEntry read = new FileEntry();
        byte[] rec = MailMan.mailStore.getRecord(id);
        assertTrue(read.deserialize(rec, rec.length));
        assertEquals("notes.txt", read.name);
        assertEquals(5, read.count);
        // After the two saves, the low four bits of the entry's slot read back as 2.
        assertEquals(2, read.slot & 0xF);
        FileDataEntry readChunk = new FileDataEntry();
        rec = MailMan.mailStore.getRecord(((Integer) MessageCache.index.get(new Long(0x777))).intValue());
        readChunk.deserialize(rec, rec.length);
        // The chunk read back has the updated size 1 and still holds the payload byte 42.
        assertEquals(1, readChunk.size);
        assertEquals(42, readChunk.payload[0]);
    }
}
