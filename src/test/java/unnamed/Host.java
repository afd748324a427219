package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts a MIDlet in MicroEmulator without a window and works its screens as a user would.
 */
class Host {

    static void start(String midlet) {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--impl", "org.microemu.cldc.file.FileSystem", midlet});
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /**
     * The current screen once it is of the given type; the host shows screens on its own thread.
     */
    static Displayable await(Class type) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            Displayable d = display().getCurrent();
            if (type.isInstance(d)) {
                return d;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + type.getName() + " but " + display().getCurrent());
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static void command(Command c) {
        display().commandAction(c, current());
    }
}
