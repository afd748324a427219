package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

/**
 * The mail MIDlet. Its messages and settings live in one record store named by digits; of several
 * such stores only the newest is kept.
 */
public class MailMan extends FakeMIDlet {

    static MailMan midlet;
    static RecordStore mailStore;
    static boolean fixedStore;

    protected void startApp() throws MIDletStateChangeException {
        midlet = this;
        try {
            if (mailStore == null) {
                mailStore = openStore();
                MessageCache.index = null;
                MailSettings.cache = null;
            }
        } catch (RecordStoreException e) {
            throw new MIDletStateChangeException(e.toString());
        }
        fixedStore = MailSettings.getInt("fixedStore", 0) != 0;
        new MessageList().attach(FakeDisplay.getDisplay(this), null);
    }

    /**
     * Opens the newest store named by digits, or a new one named by the current time.
     */
    static RecordStore openStore() throws RecordStoreException {
        String[] all = RecordStore.listRecordStores();
        Vector found = new Vector();
        for (int i = 0; all != null && i < all.length; i++) {
            boolean digits = all[i].length() > 0;
            for (int j = 0; j < all[i].length(); j++) {
                digits &= Character.isDigit(all[i].charAt(j));
            }
            if (digits) {
                found.addElement(all[i]);
            }
        }
        String[] names = new String[found.size()];
        found.copyInto(names);
        StoreMenuForm.keepNewestStore(names);
        return MultiME.openRecordStore(names.length > 0 ? names[0] : "" + System.currentTimeMillis(), true, "MailMan");
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        try {
            mailStore.closeRecordStore();
        } catch (Exception e) {
        }
        mailStore = null;
        notifyDestroyed();
    }

    /**
     * The app's strings are not shipped, so a lookup gives its key as text.
     */
    static String getText(String key) {
        return key;
    }

    static Image getImage(String name) {
        try {
            return Image.createImage("/" + name);
        } catch (Exception e) {
            return null;
        }
    }

    static void showError(String text) {
        FakeDisplay display = FakeDisplay.getDisplay(midlet);
        Alert alert = new Alert(getText("er00"), text, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert, display.getCurrent());
    }

    /**
     * The first run of digits in s, or -1: "windows-1251" gives 1251, "utf-8" gives 8.
     */
    static int parseInt(String s) {
        int value = -1;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                value = (value < 0 ? 0 : value * 10) + c - '0';
            } else if (value >= 0) {
                break;
            }
        }
        return value;
    }
}
