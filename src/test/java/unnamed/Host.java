package unnamed;

import java.io.File;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts a MIDlet in MicroEmulator without a window and works its screens as a user would.
 */
class Host {

    /**
     * Starts the MIDlet and waits until it shows its first screen.
     */
    static void start(String midlet) throws InterruptedException {
        new File(System.getProperty("user.home"), ".microemulator/filesystem/c").mkdirs();
        MIDletAccess before = MIDletBridge.getMIDletAccess();
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--impl", "org.microemu.cldc.file.FileSystem", midlet});
        for (int i = 0; i < 500; i++) {
            MIDletAccess access = MIDletBridge.getMIDletAccess();
            if (access != before && access != null && access.midlet.getClass().getName().equals(midlet)
                    && access.getDisplayAccess() != null && current() != null) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError(midlet + " did not start");
    }

    static Object midlet() {
        return MIDletBridge.getMIDletAccess().midlet;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /**
     * Waits until the host has handled what the MIDlet asked of its display.
     */
    static void sync() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        display().getDisplay().callSerially(done::countDown);
        done.await(5, TimeUnit.SECONDS);
    }

    static Displayable current() throws InterruptedException {
        sync();
        return display().getCurrent();
    }

    /**
     * The current screen's command of that priority, or null when it offers none.
     */
    static Command find(int priority) throws InterruptedException {
        current();
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getPriority() == priority) {
                return c;
            }
        }
        return null;
    }

    static void command(Command c) throws InterruptedException {
        display().commandAction(c, current());
        sync();
    }
}
