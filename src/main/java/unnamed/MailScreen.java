package unnamed;

import multime.FakeDisplay;

/**
 * A screen of the mail app, shown over its parent.
 */
interface MailScreen {

    boolean acceptItem(int mark, MailItem item);

    boolean canClose();

    void show();

    void attach(FakeDisplay display, MailScreen parent);
}
