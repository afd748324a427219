/*
 * Tests MailMessage and MimeParser with messages written to .eml files in the file store and
 * loaded as if fetched. The tests cover header decoding into summary, subject and charset,
 * serialization round trips, removal of the .eml file depending on a setting, reading a multipart
 * message through the message list, and the parser's static decoding and header and parameter
 * lookups. The MailMan MIDlet is started once for the whole class, since reading needs its message
 * list and store.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Base64;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

public class MimeTest {

    /**
     * These strings are non-ASCII, so encoded words and charsets have to be decoded rather than
     * copied.
     */
    static final String SUBJECT = "Отчёт за квартал: черновик";
    static final String BODY = "Привет, Ёлка!";

    @BeforeClass
    public static void start() throws Throwable {
        Host.start("unnamed.MailMan");
        assertTrue(Host.current() instanceof MessageList);
    }

    /**
     * Gives the Base64 of the string's bytes in the named charset, used for encoded words and
     * base64 parts.
     */
    static String b64(String s, String cs) throws Throwable {
        return Base64.getEncoder().encodeToString(s.getBytes(cs));
    }

    /** Writes the message to its .eml file and loads it as fetched. */
    static MailMessage load(long id, String header, byte[] body, boolean withBody) throws Throwable {
        // Headers are taken as ISO-8859-1, so each character of these ASCII headers becomes
        // exactly one byte.
        byte[] h = header.getBytes("ISO-8859-1");
        byte[] all = new byte[h.length + body.length];
        System.arraycopy(h, 0, all, 0, h.length);
        System.arraycopy(body, 0, all, h.length, body.length);
        // The bytes go to the id's .eml file in the store's directory; loadMessage later checks
        // that same path after cleanup.
        FileStore f = FileStore.open(FileStore.getDir() + id + ".eml", 145);
        f.write(all, 0, all.length);
        f.close();
        MailMessage m = new MailMessage();
        m.load(all.length, "ann@x.org", id, all.length, h.length, withBody, false, all, all.length);
        return m;
    }

    static String header(String more) throws Throwable {
        // Subject is a B-encoded UTF-8 word and Cc a Q-encoded name with an address, so both
        // decodings run. The more argument adds headers, and the final CRLF ends the header block.
        return "From: ann@x.org\r\nTo: bob@y.org\r\nSubject: =?UTF-8?B?" + b64(SUBJECT, "UTF-8") + "?=\r\n"
                + "Cc: =?utf-8?Q?=D0=98=D0=B2=D0=B0=D0=BD_?= <ivan@z.ru>\r\n" + more + "\r\n";
    }

    @Test
    public void loadMessage() throws Throwable {
        MailMessage m = load(901, header("Content-Type: multipart/mixed; charset=windows-1251;\r\n boundary=XX\r\n"),
                "--XX\r\n\r\nhi\r\n--XX--\r\n".getBytes("ASCII"), true);
        // The summary is the first 16 characters of the subject followed by the decoded Cc in
        // brackets. The underscore in the Q word becomes a space, which gives two spaces before
        // the address.
        assertEquals(SUBJECT.substring(0, 16) + " [Иван  <ivan@z.ru>]", m.getSummary());
        // The charset parameter windows-1251 comes back as the number 1251; the second message,
        // which has no Content-Type, also gives 1251.
        assertEquals(1251, m.getCharset());
        assertTrue((m.flags & MailMessage.FLAG_MULTIPART) != 0);
        MailMessage g = load(902, "Subject: x\r\n\r\n", BODY.getBytes("windows-1251"), true);
        assertEquals(1251, g.getCharset());

        MailMessage r = new MailMessage();
        // Serializing and reading back keeps the full subject, not only the summary's 16
        // characters, and also keeps the raw header bytes.
        byte[] rec = m.serialize().getBytes();
        assertTrue(r.readFrom(rec, rec.length));
        assertEquals(SUBJECT, r.getSubject());
        assertTrue(new String(r.getData(), "ISO-8859-1").startsWith("From: ann@x.org\r\n"));
        String path = FileStore.getDir() + "901.eml";
        // getInt is called first, then the cache entry is set to 1 by hand. With it set,
        // cleanupFor keeps the .eml file; once it is removed, the file is deleted.
        MailSettings.getInt("safeEmlFile", 0);
        MailSettings.cache.put("safeEmlFile", 1);
        r.cleanupFor(0);
        assertTrue(FileStore.exists(path));
        MailSettings.cache.remove("safeEmlFile");
        r.cleanupFor(0);
        assertFalse(FileStore.exists(path));
    }

    @Test
    public void readMessage() throws Throwable {
        // Multipart body with a preamble, a base64 windows-1251 text part, a quoted-printable
        // UTF-8 part with a soft line break, and an image part with a name.
        String body = "preamble\r\n--b1\r\nContent-Type: text/plain; charset=windows-1251\r\n"
                + "Content-Transfer-Encoding: base64\r\n\r\n" + b64(BODY, "windows-1251") + "\r\n--b1\r\n"
                + "Content-Type: text/plain; charset=\"UTF-8\"\r\nContent-Transfer-Encoding: quoted-printable\r\n\r\n"
                + "Gr=C3=BC=C3=9Fe, lie=\r\nber Leser_!\r\n--b1\r\nContent-Type: image/png; name=\"a.png\"\r\n\r\nAAAA\r\n--b1--\r\n";
        MailMessage m = load(903, header("Content-Type: multipart/mixed; boundary=\"b1\"\r\n"), body.getBytes("ASCII"), true);
        byte[] rec = m.serialize().getBytes();
        MailMan.mailStore.addRecord(rec, 0, rec.length);
        MessageList list = (MessageList) Host.current();
        list.show();
        // Searches from the last row for this message's summary, because the shared store may
        // already hold other messages.
        int i = list.size() - 1;
        while (!list.getString(i).equals(m.getSummary())) {
            i--;
        }
        list.setSelectedIndex(i, true);
        Host.command(List.SELECT_COMMAND);
        MimeParser reader = (MimeParser) Host.current();
        String text = "";
        for (int k = 0; k < reader.size(); k++) {
            text += ((StringItem) reader.get(k)).getText();
        }
        // The reader's items give from, to, cc and subject with their rd labels, then each decoded
        // text part and the attachment's name. The soft break joins lie and ber, and the
        // underscore in the body part stays as it is.
        assertEquals("rd00: ann@x.org\nrd03: bob@y.org\nrd02: Иван  <ivan@z.ru>\nrd01: " + SUBJECT + "\n"
                + BODY + "\nGrüße, lieber Leser_!\nrd04: a.png\n", text);
        // A Back command of priority 1 returns to the list.
        Host.command(new Command("", Command.BACK, 1));
        assertSame(list, Host.current());

        // A message loaded without its body gets a MailReader, not a MimeParser.
        MailMessage h = load(904, header(""), new byte[0], false);
        assertFalse(h.createReader(0) instanceof MimeParser);
        assertTrue(h.createReader(0) instanceof MailReader);
    }

    @Test
    public void rules() throws Throwable {
        // Two encoded words separated only by folding whitespace are joined with nothing between
        // them. The space inside the Q word comes from its underscore, and the two spaces before b
        // are kept.
        byte[] d = ("a =?UTF-8?B?" + b64("Ж", "UTF-8") + "?= \r\n =?windows-1251?Q?=C6_=E6?=  b").getBytes("ASCII");
        char[] out = new char[d.length];
        // decode returns the number of characters written to out.
        assertEquals("a ЖЖ ж  b", new String(out, 0, MimeParser.decode(d, 0, d.length, out, 0, -1)));
        d = "x\u00e9".getBytes("ISO-8859-1");
        // With 8 as the last argument, the byte above 127 makes decode return -1; with 1, the same
        // two bytes give 2 characters.
        assertEquals(-1, MimeParser.decode(d, 0, d.length, out, 0, 8));
        assertEquals(2, MimeParser.decode(d, 0, d.length, out, 0, 1));

        // The cc inside X-Note and the Cc after the blank line must not match. CC matches
        // regardless of case, and its value, at offset pos[0] with length pos[1], runs over the
        // folded line without its leading spaces.
        d = "X-Note: cc: no\r\nTo: a\r\nCC:  b,\r\n\tc\r\n\r\nCc: body\r\n".getBytes("ASCII");
        int[] pos = new int[2];
        assertTrue(MimeParser.locate(d, 0, d.length, MimeParser.CC_HEADER, pos));
        assertEquals("b,\r\n\tc", new String(d, pos[0], pos[1]));
        // The first 23 bytes end just before the CC line, so the search fails.
        assertFalse(MimeParser.locate(d, 0, 23, MimeParser.CC_HEADER, pos));

        d = "Content-Type: Text/Plain; CharSet=\"utf-8\"; name=a.txt\r\nX: y=b".getBytes("ASCII");
        String[] values = new String[1];
        // The header value comes back lower-cased in values[0], and the returned offset is where
        // the parameter search starts.
        int p = MimeParser.findHeader(d, 0, d.length, MimeParser.CONTENT_TYPE, values);
        assertEquals("text/plain", values[0]);
        // Parameter names match regardless of case, and the quotes are removed. With true, the
        // quoted charset gives null while the unquoted name is found; y sits on the next header
        // line, so it is not found.
        assertEquals("utf-8", MimeParser.findParam(d, p, d.length - p, MimeParser.CHARSET_PARAM, false));
        assertNull(MimeParser.findParam(d, p, d.length - p, MimeParser.CHARSET_PARAM, true));
        assertEquals("a.txt", MimeParser.findParam(d, p, d.length - p, "name".getBytes(), true));
        assertNull(MimeParser.findParam(d, p, d.length - p, "y".getBytes(), false));
    }
}
