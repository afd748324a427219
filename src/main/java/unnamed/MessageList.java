/*
 * Start screen listing the type-0 records of the mail store that MailMessage accepts. Each show
 * rebuilds the rows from the store, so returning from a reader or the store menu reloads the list.
 * The messages vector holds one MailMessage per row in row order, so a selection opens that
 * message's reader over this list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * The mail app's start screen: the messages of the mail store (records of type 0).
 */
class MessageList extends List implements MailScreen, CommandListener {

    private FakeDisplay display;
    /**
     * Same order and size as the list rows, so getSelectedIndex indexes it directly.
     */
    private final Vector messages = new Vector();
    private final Command storeCommand = new Command(MailMan.getText("tl08"), Command.SCREEN, 2);
    private final Command exitCommand = new Command(MailMan.getText("mi01"), Command.EXIT, 3);

    MessageList() {
        super(MailMan.getText("ml00"), List.IMPLICIT);
        addCommand(storeCommand);
        addCommand(exitCommand);
        setCommandListener(this);
    }

    public boolean acceptItem(int mark, MailItem item) {
        return false;
    }

    public boolean canClose() {
        return true;
    }

    /**
     * The parent is ignored, as this is the first screen.
     */
    public void attach(FakeDisplay display, MailScreen parent) {
        this.display = display;
        show();
    }

    /**
     * Reloads the messages from the store.
     */
    public void show() {
        deleteAll();
        messages.removeAllElements();
        try {
            RecordEnumeration en = MailMan.mailStore.enumerateRecords(null, null, false);
            while (en.hasNextElement()) {
                byte[] rec = en.nextRecord();
                MailMessage message = new MailMessage();
                if ((MailItem.readInt(rec, 0) & 0xF) == 0 && message.readFrom(rec, rec.length)) {
                    messages.addElement(message);
                    append(message.getSummary(), message.getIcon());
                }
            }
            en.destroy();
        } catch (Throwable e) {
            // An error stops the scan; rows read before it stay and the list is still shown.
            MailMan.showError(e.toString());
        }
        display.setCurrent(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (MultiME.previewCommandAction(this, c, d)) {
            return;
        }
        if (c == storeCommand) {
            new StoreMenuForm(MailMan.getText("tl09")).attach(display, this);
        } else if (c == exitCommand) {
            MailMan.midlet.destroyApp(true);
        } else if (size() > 0) {
            int index = getSelectedIndex();
            ((MailMessage) messages.elementAt(index)).createReader(index).attach(display, this);
        }
    }
}
