package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * A file of the device's file system (JSR-75), opened to read (mode 2) or to write (mode 145,
 * creating or emptying it).
 */
class FileStore {

    static final int WRITE = 145;

    private FileConnection connection;
    private InputStream in;
    private OutputStream out;

    /**
     * The first file root, e.g. "file:///c/".
     */
    static String getDir() {
        return "file:///" + FileSystemRegistry.listRoots().nextElement();
    }

    /**
     * The setting "storeFlags": bit 1, message files live in the file system; bit 2, the app ends
     * after the store is replaced.
     */
    static int getFlags() {
        return MailSettings.getInt("storeFlags", 1);
    }

    static boolean exists(String path) {
        try {
            FileConnection fc = (FileConnection) Connector.open(path, Connector.READ);
            boolean exists = fc.exists();
            fc.close();
            return exists;
        } catch (Exception e) {
            return false;
        }
    }

    static void remove(String path) {
        try {
            FileConnection fc = (FileConnection) Connector.open(path, Connector.READ_WRITE);
            fc.delete();
            fc.close();
        } catch (Exception e) {
        }
    }

    /**
     * Gives null when the file cannot be opened in that mode.
     */
    static FileStore open(String path, int mode) {
        FileStore file = new FileStore();
        try {
            if (mode == WRITE) {
                file.connection = (FileConnection) Connector.open(path, Connector.READ_WRITE);
                if (file.connection.exists()) {
                    file.connection.truncate(0);
                } else {
                    file.connection.create();
                }
                file.out = file.connection.openOutputStream();
            } else {
                file.connection = (FileConnection) Connector.open(path, Connector.READ);
                file.in = file.connection.openInputStream();
            }
            return file;
        } catch (Exception e) {
            file.close();
            return null;
        }
    }

    /**
     * The names in a folder, folders ending in '/'.
     */
    static Vector list(String dir) {
        Vector names = new Vector();
        try {
            FileConnection fc = (FileConnection) Connector.open(dir, Connector.READ);
            for (Enumeration e = fc.list(); e.hasMoreElements(); ) {
                names.addElement(e.nextElement());
            }
            fc.close();
        } catch (Exception e) {
        }
        return names;
    }

    int size() throws IOException {
        return (int) connection.fileSize();
    }

    /**
     * Fills buf as far as the file goes; -1 at its end.
     */
    int read(byte[] buf, int off, int len) throws IOException {
        int done = 0;
        while (done < len) {
            int n = in.read(buf, off + done, len - done);
            if (n < 0) {
                return done == 0 ? -1 : done;
            }
            done += n;
        }
        return done;
    }

    void write(byte[] buf, int off, int len) throws IOException {
        out.write(buf, off, len);
    }

    void close() {
        try {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            if (connection != null) {
                connection.close();
            }
        } catch (IOException e) {
        }
        in = null;
        out = null;
        connection = null;
    }
}
