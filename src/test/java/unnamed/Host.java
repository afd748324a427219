package unnamed;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts a MIDlet in MicroEmulator without a window and works its screens as a user would.
 */
class Host {

    static void start(String midlet) throws InterruptedException {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--impl", "org.microemu.cldc.file.FileSystem", midlet});
        for (int i = 0; i < 500 && !midlet.equals(midlet().getClass().getName()); i++) {
            Thread.sleep(10);
        }
        sync();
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

    static void command(Command c) throws InterruptedException {
        display().commandAction(c, current());
        sync();
    }
}
