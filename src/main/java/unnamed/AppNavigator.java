/*
 * Picks a file under the first file root for a mail screen. getInstance keeps one shared list.
 * navigate stores the owner, the action and an optional new name, rebuilds the rows and shows the
 * list. A selection sets storeName and reports back through the owner's own commandAction, with
 * the action carried as the command's priority.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import multime.FakeDisplay;
import multime.MultiME;

/**
 * Lists the files of FileStore.getDir(). A chosen file becomes storeName and its owner gets the
 * navigation's action as a command of that priority.
 */
class AppNavigator extends List implements CommandListener {

    /**
     * Created on the first getInstance and then reused, so owner, action and newName are those of
     * the latest navigate.
     */
    private static AppNavigator instance;

    String storeName;

    private MailScreen owner;
    private int action;
    private String newName;
    private final Command backCommand = new Command(MailMan.getText("mi00"), Command.BACK, 1);

    private AppNavigator() {
        super(MailMan.getText("fn00"), List.IMPLICIT);
        addCommand(backCommand);
        setCommandListener(this);
    }

    static AppNavigator getInstance() {
        if (instance == null) {
            instance = new AppNavigator();
        }
        return instance;
    }

    /**
     * Shows the files, with newName first when given.
     */
    void navigate(MailScreen owner, int mark, int action, boolean unused, FakeDisplay display, String newName) {
        this.owner = owner;
        this.action = action;
        this.newName = newName;
        refresh();
        display.setCurrent(this);
    }

    void refresh() {
        deleteAll();
        if (newName != null) {
            append(newName, null);
        }
        Vector names = FileStore.list(FileStore.getDir());
        for (int i = 0; i < names.size(); i++) {
            append((String) names.elementAt(i), null);
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (MultiME.previewCommandAction(this, c, d)) {
            return;
        }
        if (c == backCommand) {
            owner.show();
        } else if (size() > 0) {
            // Set before the owner is called, so the owner can read it from the shared instance
            // while handling the command.
            storeName = FileStore.getDir() + getString(getSelectedIndex());
            ((CommandListener) owner).commandAction(new Command("", Command.SCREEN, action), this);
        }
    }
}
