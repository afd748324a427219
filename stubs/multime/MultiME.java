package multime;

import java.io.InputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Stand-in for the MIDlet-merging tool's runtime. With every app started as its own MIDlet there
 * is nothing to register or to rename, so each call goes straight to the platform.
 */
public class MultiME {

    public static PrintStream out = System.out;

    public static void classLoaded(String name) {
    }

    /**
     * The stand-in adds no commands of its own, so no command is taken before the app's listener.
     */
    public static boolean previewCommandAction(Object listener, Command c, Displayable d) {
        return false;
    }

    /**
     * A name without a leading '/' is resolved against the package of origClass.
     */
    public static InputStream getResourceAsStream(Class c, String name, String origClass) {
        if (!name.startsWith("/")) {
            name = "/" + origClass.substring(0, origClass.lastIndexOf('.') + 1).replace('.', '/') + name;
        }
        return c.getResourceAsStream(name);
    }

    public static RecordStore openRecordStore(String name, boolean create, String origClass) throws RecordStoreException {
        return RecordStore.openRecordStore(name, create);
    }

    public static void deleteRecordStore(String name, String origClass) throws RecordStoreException {
        RecordStore.deleteRecordStore(name);
    }
}
