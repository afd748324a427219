/*
 * Drives the Dictionary MIDlet through Host as a user would, against the word files it reads. Each
 * test starts with the text box shown first, types a word, issues Translate and checks which
 * screen and text follow. The tests cover loading both indexes, exact matches, prefix lists, files
 * read in one-byte pieces, choosing the language by script with fallback, the no-match alert,
 * empty input and exit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Before;
import org.junit.Test;

public class DictionaryTest {

    Dictionary dictionary;

    TextBox box;

    /**
     * Every test gets a freshly started MIDlet, so box is always its first screen.
     */
    @Before
    public void start() throws Exception {
        Host.start("unnamed.Dictionary");
        box = (TextBox) Host.current();
        dictionary = (Dictionary) Host.midlet();
    }

    /**
     * Returns whatever screen Translate leaves current; callers cast it to the text box shown for
     * a single match.
     */
    TextBox translate(String word) throws Exception {
        box.setString(word);
        Host.command(Dictionary.TRANSLATE_CMD);
        return (TextBox) Host.current();
    }

    @Test
    public void startLoadsBothIndexes() {
        assertSame(dictionary.mainMenu, box);
        // Each language's index has two volumes, and the first English volume ends at houses; the
        // prefix test depends on this.
        assertEquals(2, dictionary.nVolumes[Dictionary.ENG]);
        assertEquals(2, dictionary.nVolumes[Dictionary.RUS]);
        assertEquals("houses", dictionary.volumes[Dictionary.ENG][0].last);
    }

    @Test
    public void exactWordShowsItsMeaningsAndBackReturns() throws Exception {
        assertEquals("\u043a\u043e\u0448\u043a\u0430", translate("Cat").getString());
        Host.command(Dictionary.BACK_CMD);
        assertSame(box, Host.current());
        // After Back the box holds cat rather than the typed Cat.
        assertEquals("cat", box.getString());
        // A word with two meanings shows them numbered, one per line, with each line ending in a
        // newline.
        assertEquals("1. \u0431\u0430\u043d\u043a\n2. \u0431\u0435\u0440\u0435\u0433\n", translate("bank").getString());
    }

    @Test
    public void prefixListsOnlyItsRunAcrossTheVolumeEnd() throws Exception {
        box.setString("hou");
        Host.command(Dictionary.TRANSLATE_CMD);
        List list = (List) Host.current();
        // hour, house and houses end volume 1; "ice", which opens volume 2, is not listed
        assertEquals(3, list.size());
        assertEquals("houses", list.getString(2));
        // Index 1 is house. Selecting it opens its single meaning, and Back then steps back one
        // screen at a time: translation, then list, then box.
        list.setSelectedIndex(1, true);
        Host.command(List.SELECT_COMMAND);
        assertEquals("\u0434\u043e\u043c", ((TextBox) Host.current()).getString());
        Host.command(Dictionary.BACK_CMD);
        assertSame(list, Host.current());
        Host.command(Dictionary.BACK_CMD);
        assertSame(box, Host.current());
    }

    @Test
    public void filesReadInPiecesGiveTheSameWordsAndMeanings() throws Exception {
        // Its resource streams give one byte a read, as a device's stream may give less than asked
        ClassLoader pieces = new ClassLoader(getClass().getClassLoader()) {
            // This loader defines the Dictionary classes, inner ones included through startsWith,
            // and Translation, so their resource lookups come here. Every other class, including
            // JUnit and the emulator, is left to the parent.
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.startsWith("unnamed.Dictionary") && !name.equals("unnamed.Translation")) {
                    return super.loadClass(name, resolve);
                }
                // Returning the class already defined avoids a second defineClass for the same
                // name, which the JVM rejects with a LinkageError.
                Class<?> loaded = findLoadedClass(name);
                if (loaded != null) {
                    return loaded;
                }
                try {
                    byte[] code = Files.readAllBytes(Paths.get(getResource(name.replace('.', '/') + ".class").toURI()));
                    return defineClass(name, code, 0, code.length);
                } catch (Exception e) {
                    throw new ClassNotFoundException(name, e);
                }
            }

            // Each read is capped at one byte, so code that expects a single read to fill its
            // buffer would get short data.
            public InputStream getResourceAsStream(String name) {
                return new FilterInputStream(super.getResourceAsStream(name)) {
                    public int read(byte[] b, int off, int len) throws IOException {
                        return super.read(b, off, Math.min(len, 1));
                    }
                };
            }
        };
        Class<?> type = pieces.loadClass("unnamed.Dictionary");
        // The pieced Dictionary is a different class from the imported one, so it is reached by
        // reflection; setAccessible lets the test call getSelection whatever its access.
        Object pieced = type.getConstructor().newInstance();
        Method select = type.getDeclaredMethod("getSelection", String.class, int.class);
        select.setAccessible(true);
        // The same prefix, hou, must again give the three words that end volume 1.
        Vector words = (Vector) select.invoke(pieced, "hou", Dictionary.ENG);
        assertEquals(3, words.size());
        Object house = words.elementAt(1);
        // getTranslation is looked up with the piece-loaded Translation class, because the test's
        // own Translation type would not match its parameter.
        assertEquals("\u0434\u043e\u043c", type.getMethod("getTranslation", house.getClass()).invoke(pieced, house));
    }

    @Test
    public void cyrillicSearchesRussianAndFallsBackToTheOtherList() throws Exception {
        // Cyrillic input is searched in the Russian list and gives back the English word.
        assertEquals("cat", translate("\u043a\u043e\u0448\u043a\u0430").getString());
        Host.command(Dictionary.BACK_CMD);
        // "zip" is past every English word, so the Russian list is searched, where it stands
        assertEquals("archive", translate("zip").getString());
    }

    @Test
    public void noMatchAlertsEmptyInputWaitsAndExitEnds() throws Exception {
        // Two letters that match nothing bring up an alert instead of a list or a box.
        box.setString("\u044f\u044f");
        Host.command(Dictionary.TRANSLATE_CMD);
        assertEquals("\u041d\u0435\u0442 \u0432\u0430\u0440\u0438\u0430\u043d\u0442\u043e\u0432", ((Alert) Host.current()).getString());
        // The alert is dismissed by making the box current directly, not by a command.
        Host.display().setCurrent(box);
        box.setString("");
        Host.command(Dictionary.TRANSLATE_CMD);
        // Empty input leaves the box current, with no new screen.
        assertSame(box, Host.current());
        Host.command(Dictionary.QUIT_CMD);
        // After Quit, the host's current MIDlet is no longer a Dictionary.
        assertFalse(Host.midlet() instanceof Dictionary);
    }
}
