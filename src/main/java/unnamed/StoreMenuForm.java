/*
 * Shows store and memory statistics and runs maintenance on the record store held in
 * MailMan.mailStore: compaction into a fresh store, export of every record to a file, and import
 * from such a file. commandAction tells commands apart by priority alone. Priorities 10, 11 and 13
 * hand off to AppNavigator, while 12 and 14 do the export and import using the file name
 * AppNavigator holds in storeName. Compaction and full import build a new store, swap it into
 * MailMan.mailStore, then close and delete the one no longer in use. attach must run before
 * anything else, since show and the navigation calls use the display it stores.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import multime.FakeDisplay;
import multime.MultiME;

class StoreMenuForm extends Form implements MailScreen, CommandListener {

    /**
     * Screen shown again by the back command unless the form is locked.
     */
    private MailScreen parent;
    private FakeDisplay display;
    /**
     * Set after a compaction or import when FileStore flag 2 is present; back then ends the
     * application instead of returning to parent.
     */
    private boolean locked = false;

    static {
        MultiME.classLoaded("db");
    }

    public boolean acceptItem(int mark, MailItem item) {
        return false;
    }

    /**
     * Registers commands whose priorities double as the codes commandAction dispatches on;
     * compaction (100) is offered only when MailMan.fixedStore is false.
     */
    public StoreMenuForm(String title) {
        super(title);
        addCommand(new Command(MailMan.getText("mi00"), Command.BACK, 1));
        addCommand(new Command(MailMan.getText("tl05"), Command.SCREEN, 10));
        addCommand(new Command(MailMan.getText("tl06"), Command.SCREEN, 11));
        addCommand(new Command(MailMan.getText("tl07"), Command.SCREEN, 13));
        if (!MailMan.fixedStore) {
            addCommand(new Command(MailMan.getText("tl00"), Command.SCREEN, 100));
        }
        // Placeholder so that updateInfo's delete(0) has an item to replace; every later update
        // deletes item 0 and appends one, so the form keeps a single item.
        append("");
        updateInfo();
    }

    /**
     * Keeps only the record store with the highest version among names, deletes the rest, and
     * moves the survivor's name into names[0]. The first store sets the starting maximum, and ties
     * keep the earlier one. For versions 3, 7, 5 the index becomes 1, names[0] and names[2] are
     * deleted, and names[0] receives names[1]. Each name must already exist, because stores are
     * opened without creation.
     */
    static void keepNewestStore(String[] names) throws RecordStoreException {
        int max = -1, index = -1;
        for (int i = 0; i < names.length; ++i) {
            RecordStore rs = MultiME.openRecordStore(names[i], false, "db");
            if (i == 0 || rs.getVersion() > max) {
                max = rs.getVersion();
                index = i;
            }
            rs.closeRecordStore();
        }
        for (int i = 0; i < names.length; ++i) {
            if (i != index) {
                MultiME.deleteRecordStore(names[i], "db");
            }
        }
        // An index of 0 means the name is already in place; -1 only arises for an empty array,
        // where nothing is deleted.
        if (index > 0) {
            names[0] = names[index];
        }
    }

    public boolean canClose() {
        return false;
    }

    public void show() {
        display.setCurrent(this);
        setCommandListener(this);
    }

    /**
     * Stores the display and parent used by show, back and the navigation calls, then shows the
     * form; this must precede commandAction.
     */
    public void attach(FakeDisplay display, MailScreen parent) {
        this.display = display;
        this.parent = parent;
        show();
    }

    public void commandAction(Command c, Displayable d) {
        // Commands already consumed by MultiME.previewCommandAction are not handled here.
        if (!MultiME.previewCommandAction(this, c, d)) {
            int p = c.getPriority();
            if (p == 1) {
                if (locked) {
                    MailMan.midlet.destroyApp(false);
                } else {
                    parent.show();
                }
                return;
            }
            if (p == 10) {
                AppNavigator.getInstance().navigate(this, 1, 1, false, display, null);
                return;
            }
            if (p == 100) {
                // Compact: copies records into a store named by the current time, then swaps it
                // in. storeToDelete always names the store deleted afterwards: the new copy until
                // the swap, then the old main store. A failure therefore discards the partial copy,
                // and success discards the old store.
                String storeToDelete = null, result = null;
                RecordStore oldStore = null;
                RecordEnumeration en = null;
                // Preset so that any exception reports an error; only reaching the end of the try
                // turns it into OK.
                result = ": Error!";
                try {
                    String mainName = MailMan.mailStore.getName();
                    storeToDelete = "" + System.currentTimeMillis();
                    RecordStore newStore = MultiME.openRecordStore(storeToDelete, true, "db");
                    // Until the swap, oldStore is the new copy, so the close after the try targets
                    // it if copying fails.
                    oldStore = newStore;
                    en = MailMan.mailStore.enumerateRecords(null, null, false);
                    while (en.hasNextElement()) {
                        int id = en.nextRecordId();
                        byte[] prev = MailMan.mailStore.getRecord(id);
                        int flags = MailItem.readInt(prev, 0);
                        int type = flags & 0xf;
                        // records of type 10 or 11 with flag 0x100 are dropped
                        if (type != 10 && type != 11 || (flags & 0x100) == 0) {
                            newStore.addRecord(prev, 0, prev.length);
                        }

                    }
                    en.destroy();
                    // From the swap on, oldStore is the previous main store, which is closed and
                    // deleted after the try.
                    oldStore = MailMan.mailStore;
                    MailMan.mailStore = newStore;
                    storeToDelete = mainName;
                    // Caches are reset to null once MailMan.mailStore points at the new store, so
                    // nothing keeps data read before the swap.
                    MessageCache.index = null;
                    MailSettings.cache = null;
                    locked = (FileStore.getFlags() & 2) != 0;
                    result = ": OK!";
                    // The result line appended below replaces this text, because the form holds a
                    // single item.
                    updateInfo();
                } catch (Throwable e) {
                    result += (' ' + e.toString());
                    if (en != null) {
                        en.destroy();
                    }

                }

                try {
                    // Closing and deleting run whether or not the copy succeeded, and their errors
                    // are ignored.
                    oldStore.closeRecordStore();
                } catch (Exception e2) {
                } // Closing
                try {
                    MultiME.deleteRecordStore(storeToDelete, "db");
                } catch (Exception e2) {
                }

                delete(0);
                append(MailMan.getText("tl00") + result);

                return;
            }
            if (p == 11) {
                // Lets AppNavigator choose the export file, passing store.exp; the 12 passed here
                // matches the priority that writes the file below.
                AppNavigator.getInstance().navigate(this, 1, 12, false, display, "store.exp");
                return;
            }

            // Export format: the bytes E, x, p, 10, then for each non-empty record a marker byte
            // 1, its length as four big-endian bytes and its data, and finally a single 0 byte.
            // The fourth header byte is the mode that import reads, and 10 makes import replace
            // the store.
            if (p == 12) {
                boolean failed = true;
                String error = null;
                String name = AppNavigator.getInstance().storeName;
                FileStore file = null;
                try {
                    byte[] EXP = new byte[]{'E', 'x', 'p', 0xa};
                    file = FileStore.open(name, FileStore.WRITE);
                    if (file != null) {
                        file.write(EXP, 0, EXP.length);
                        byte[] buffer = new byte[5];
                        RecordEnumeration en = MailMan.mailStore.enumerateRecords(null, null, false);
                        while (en.hasNextElement()) {
                            int id = en.nextRecordId();
                            byte[] data = MailMan.mailStore.getRecord(id);
                            int size = data.length;
                            if (size == 0) {
                                continue;
                            }
                            buffer[0] = 1;
                            // A length of 300 (0x12C) gives a buffer of 1, 0, 0, 1, 0x2C.
                            buffer[4] = (byte) (size & 0xff);
                            buffer[3] = (byte) ((size >>= 8) & 0xff);
                            buffer[2] = (byte) ((size >>= 8) & 0xff);
                            buffer[1] = (byte) ((size >>= 8) & 0xff);
                            file.write(buffer, 0, buffer.length);
                            file.write(data, 0, data.length);
                        }
                        en.destroy();
                        // Terminator: import stops at the first marker byte that is not 1.
                        buffer[0] = 0;
                        file.write(buffer, 0, 1);
                        file.close();

                        AppNavigator.getInstance().refresh();
                        show();

                        failed = false;
                    } else {
                        error = MailMan.getText("e02");
                    }
                } catch (Throwable e) {
                    error = e.toString();
                }
                // On failure the partial file is closed and removed, so no truncated export is
                // left behind.
                if (failed) {
                    if (file != null) {
                        file.close();
                    }
                    FileStore.remove(name);
                    MailMan.showError(error);
                }
                return;
            }

            if (p == 13) {
                AppNavigator.getInstance().navigate(this, 1, 14, false, display, null);
                return;
            }
            if (p == 14) {
                boolean failed = true;
                FileStore file = null;
                String storeToDelete = null;
                RecordStore oldStore = null;
                String error = null;
                try {
                    byte mode;
                    byte[] buffer = new byte[5];
                    file = FileStore.open(AppNavigator.getInstance().storeName, 2);
                    // The first four bytes must be E, x, p and a mode: 10 replaces the store
                    // contents, 11 appends to the current store.
                    file.read(buffer, 0, 4);
                    mode = buffer[3];
                    if (buffer[0] == 'E' && buffer[1] == 'x' && buffer[2] == 'p' && (mode == 10 || mode == 11)) {
                        RecordStore newStore;
                        String mainName = null;
                        int size = 0;
                        byte[] data = null;
                        if (mode == 10) {
                            // A fixed store cannot be replaced, so its records are deleted in
                            // place and mode becomes 11, which skips the swap below.
                            if (MailMan.fixedStore) {
                                newStore = MailMan.mailStore;
                                RecordEnumeration en = newStore.enumerateRecords(null, null, false);
                                while (en.hasNextElement()) {
                                    int id = en.nextRecordId();
                                    newStore.deleteRecord(id);
                                }
                                en.destroy();
                                mode = 11;
                            } else {
                                mainName = MailMan.mailStore.getName();
                                // Temporary store named by the current time; it becomes the main
                                // store only after all records are read.
                                storeToDelete = "" + System.currentTimeMillis();
                                newStore = oldStore = MultiME.openRecordStore(storeToDelete, true, "db");
                            }
                        } else {
                            newStore = MailMan.mailStore;
                        }
                        // Each entry is a marker byte 1, a four-byte length read with
                        // MailItem.readInt, and the record data; any other marker ends the loop.
                        while (true) {
                            file.read(buffer, 0, 1);
                            if (buffer[0] != 1) {
                                break;
                            }
                            file.read(buffer, 0, 4);
                            int newLen = MailItem.readInt(buffer, 0);
                            // The buffer is reallocated only for a larger record and reused
                            // otherwise. addRecord copies just newLen bytes, so bytes left over
                            // from an earlier, longer record are not stored.
                            if (newLen > size) {
                                data = null;
                                data = new byte[size = newLen];
                            }
                            file.read(data, 0, newLen);
                            newStore.addRecord(data, 0, newLen);

                        }
                        // Same swap as compaction: storeToDelete becomes the old main name so that
                        // store is deleted; on earlier failure it still names the temporary store.
                        if (mode == 10) {
                            oldStore = MailMan.mailStore;
                            MailMan.mailStore = newStore;
                            storeToDelete = mainName;
                        }
                        MessageCache.index = null;
                        MailSettings.cache = null;
                        updateInfo();

                        AppNavigator.getInstance().refresh();
                        show();
                        // Locking follows the same FileStore flag as after compaction.
                        locked = (FileStore.getFlags() & 2) != 0;
                        failed = false;
                    } else {
                        error = "Bad format!";
                    }
                } catch (Throwable e) {
                    error = e.toString();
                }

                // For mode 11 and for fixed-store imports, oldStore and storeToDelete both stay
                // null, so nothing is closed or deleted.
                try {
                    if (oldStore != null) {
                        oldStore.closeRecordStore(); // Close if opened
                    }
                } catch (Exception e2) {
                } // Closing

                try {
                    if (storeToDelete != null) {
                        MultiME.deleteRecordStore(storeToDelete, "db"); // Deleting
                    }
                } catch (Exception e2) {
                }

                if (file != null) {
                    file.close();
                }
                if (failed) {
                    MailMan.showError(error);
                }

            }
        }
    }

    /**
     * Rebuilds the single info item from store size, record count and free space, then total and
     * free memory. If reading the store statistics throws, only the memory part is shown.
     */
    void updateInfo() {
        String storeInfo = "";
        try {
            long recordCount = MailMan.mailStore.getNumRecords();
            long size = MailMan.mailStore.getSize();
            long sizeAvailable = MailMan.mailStore.getSizeAvailable();
            storeInfo = "\n" + MailMan.getText("tl01") + ":\n" + size + "\n" + MailMan.getText("tl02") + ":\n" + recordCount + "\n" + MailMan.getText("tl03") + ":\n" + sizeAvailable;

        } catch (Throwable e) {
        }
        Runtime runtime = Runtime.getRuntime();
        long total = runtime.totalMemory();
        // Total memory is read before the collection and free memory after it.
        System.gc();
        long free = runtime.freeMemory();
        String memInfo = MailMan.getText("tl04") + ":\n" + total + "\n" + MailMan.getText("tl03") + ":\n" + free;
        delete(0);
        append("POP3/SMTP " + MailMan.getText("ww00") + "\n(c)MailAuthor" + "\nVer: " + MailMan.midlet.getAppProperty("MIDlet-Version") + "\nhttp://mailclient.example\n" + memInfo + storeInfo);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("db");
    }

    public static void staticSuperCleaningRoutine() {
    }

}
