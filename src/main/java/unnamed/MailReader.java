/*
 * Form that lists a message's sender, subject, copy and recipient fields, each on its own labelled
 * line, and returns to the screen it was attached over.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * Shows a message's header fields; Back shows the parent.
 */
class MailReader extends Form implements MailScreen, CommandListener {

    private FakeDisplay display;
    private MailScreen parent;

    MailReader(String title) {
        super(title);
        addCommand(new Command(MailMan.getText("mi00"), Command.BACK, 1));
        setCommandListener(this);
    }

    MailReader(MailMessage message, String summary, int icon) {
        this(summary);
        appendField("rd00", message.sender);
        appendField("rd01", message.getSubject());
        appendField("rd02", message.getCc());
        appendField("rd03", message.getRecipients());
    }

    void appendField(String key, String value) {
        append(MailMan.getText(key) + ": " + value + "\n");
    }

    public boolean acceptItem(int mark, MailItem item) {
        return false;
    }

    public boolean canClose() {
        return true;
    }

    public void show() {
        display.setCurrent(this);
    }

    /**
     * Must run before show, which uses the display kept here.
     */
    public void attach(FakeDisplay display, MailScreen parent) {
        this.display = display;
        this.parent = parent;
        show();
    }

    /**
     * Back is the only command added here, so any command the MultiME preview does not consume
     * returns to the parent.
     */
    public void commandAction(Command c, Displayable d) {
        if (!MultiME.previewCommandAction(this, c, d)) {
            parent.show();
        }
    }
}
