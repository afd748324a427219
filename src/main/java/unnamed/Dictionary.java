/*
 * Looks up words in a two-language dictionary held as resources. Each language has an index file,
 * loaded by buildIndex into sorted Volume entries, and numbered volume files that readVolume loads
 * whole into one shared buffer, so a volume must be parsed before the next read. commandAction
 * takes the typed prefix, getSelection collects matching words with their entry indices, and
 * getTranslation follows those indices into the other language's volumes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import multime.FakeDisplay;
import multime.FakeMIDlet;
import multime.MultiME;

public class Dictionary extends FakeMIDlet implements CommandListener {
	static {
		MultiME.classLoaded("Dictionary");
	}

	TextBox mainMenu;

	static Command QUIT_CMD = new Command("\u0412\u044b\u0445\u043e\u0434", Command.EXIT, 2);

	static Command BACK_CMD = new Command("\u041d\u0430\u0437\u0430\u0434", Command.BACK, 2);

	static Command TRANSLATE_CMD = new Command("\u041f\u0435\u0440\u0435\u0432\u043e\u0434", Command.OK, 1);

	static final int ENG = 0;

	static final int RUS = 1;

	static String[] LANGUAGE = {"eng", "rus"};

	/**
	 * Both the longest text the box accepts and the threshold at or below which an entry's first
	 * byte is read as a shared-prefix length.
	 */
	static final int MAX_LENGTH = 32;

	static final int MAX_FILE_SIZE = 8 * 1024;

	/**
	 * Most distinct words a selection holds; further indices of a word already held are still
	 * appended.
	 */
	static final int SELECTION_LIMIT = 32;

	/**
	 * Per volume, the last word it holds and the entry index of that last word; both binary
	 * searches need these sorted across volumes.
	 */
	static class Volume {
		static {
			MultiME.classLoaded("Dictionary$Volume");
		}

		String last;

		int index;

		public static void staticClinitSuperClone() {
			MultiME.classLoaded("Dictionary$Volume");
		}

		public static void staticSuperCleaningRoutine() {
		}
	}

	Volume[][] volumes;

	int[] nVolumes;

	byte[] buf;

	/**
	 * Lower-bound search for the first volume whose last word is not less than key, or the volume
	 * count when key sorts after all. With lasts cat, dog, zoo and key cow: m=1 gives r=1, m=0
	 * gives i=1, so volume 1.
	 */
	int findVolume(int l, String key) {
		int r = nVolumes[l];
		for (int i = 0; i < r; ) {
			int m = i + r >> 1;
			if (key.compareTo(volumes[l][m].last) > 0) {
				i = m + 1;
			}
			else {
				r = m;
			}
		}
		return r;
	}

	/**
	 * Same search over last indices. With last indices 99 and 199, index 150 lands in volume 1,
	 * where getTranslation finds it at position 150-100=50.
	 */
	int findVolume(int l, int w) {
		int r = nVolumes[l];
		for (int i = 0; i < r; ) {
			int m = i + r >> 1;
			if (w > volumes[l][m].index) {
				i = m + 1;
			}
			else {
				r = m;
			}
		}
		MultiME.out.println("Found word with index " + w + " in volume " + r + ", total volumes " + nVolumes[l]);
		return r;
	}

	public Dictionary() throws IOException {
		// Each volume file must fit in these 8192 bytes, since it is read whole into buf.
		buf = new byte[MAX_FILE_SIZE];
		volumes = new Volume[2][];
		nVolumes = new int[2];
		buildIndex(ENG, "/eng.idx");
		buildIndex(RUS, "/rus.idx");
		mainMenu = new TextBox(/*$STR_Word Prefix*/("\u041f\u0440\u0435\u0444\u0438\u043a\u0441 \u0441\u043b\u043e\u0432\u0430"), "", MAX_LENGTH, TextField.ANY);
		mainMenu.addCommand(QUIT_CMD);
		mainMenu.addCommand(TRANSLATE_CMD);
		mainMenu.setCommandListener(this);
	}

	protected void destroyApp(boolean unconditional) {
		mainMenu = null;
	}

	protected void pauseApp() {
	}

	protected void startApp() {
		FakeDisplay.getDisplay(this).setCurrent(mainMenu);
	}

	static int unpackInt(byte[] buf, int ofs) {
		return (buf[ofs++] << 24) | ((buf[ofs++] & 0xFF) << 16) | ((buf[ofs++] & 0xFF) << 8) | (buf[ofs] & 0xFF);
	}

	// Bytes above 0x7F are Windows-1251 Cyrillic letters
	static String unpackString(byte[] buf, int ofs, int len) {
		char[] c = new char[len];
		for (int i = 0; i < len; i++) {
			byte b = buf[ofs + i];
			// Bytes 0xA8 and 0xB8 map to U+0401 and U+0451; other high bytes map to 0x400 plus
			// (low seven bits minus 0x30), so 0xC0 gives 0x410 and 0xFF gives 0x44F; low bytes
			// pass through.
			c[i] = (char) (b < 0 ? b == (byte) 0xA8 ? 0x401 : b == (byte) 0xB8 ? 0x451 : 0x400 | (b & 0x7F) - 0x30 : b);
		}
		return new String(c);
	}

	static String unpackString(byte[] buf) {
		return unpackString(buf, 0, buf.length);
	}

	/**
	 * Index records are a length byte, that many word bytes and a four-byte index, read until the
	 * stream ends.
	 */
	private void buildIndex(int l, String aFileName) throws IOException {
		DataInputStream in = new DataInputStream(MultiME.getResourceAsStream(getClass(), aFileName, "Dictionary"));
		Vector vcBuild = new Vector();
		try {
			for (; ; ) {
				byte[] buf = new byte[in.readByte()];
				in.readFully(buf);
				Volume volume = new Volume();
				volume.last = unpackString(buf);
				volume.index = in.readInt();
				vcBuild.addElement(volume);
			}
		}
		catch (EOFException e) {
		}
		in.close();

		int n = vcBuild.size();
		volumes[l] = new Volume[n];
		for (int i = 0; i < n; i++) {
			volumes[l][i] = (Volume) vcBuild.elementAt(i);
		}
		nVolumes[l] = n;
	}

	/**
	 * Reads volume v of language l whole into buf and gives its length. A read may return only
	 * part of the file, so reading goes on until its end.
	 */
	private int readVolume(int l, int v) throws IOException {
		// Volume v is the resource named by the language code, a dot and v+1, so English volume 0
		// is eng.1.
		InputStream vl = MultiME.getResourceAsStream(getClass(), LANGUAGE[l] + '.' + (v + 1), "Dictionary");
		int n = 0;
		for (int r; (r = vl.read(buf, n, buf.length - n)) > 0; n += r) {
		}
		vl.close();
		return n;
	}

	/**
	 * Entries are a length byte p, p word bytes and a four-byte index, which this walk skips. One
	 * index returns the bare word; several give numbered lines. An I/O failure gives null.
	 */
	public String getTranslation(Translation t) {
		try {
			String res = null;
			int fl = 1 - t.lang;
			StringBuffer translation = new StringBuffer();
			for (int i = 0; i < t.index.length; i++) {
				int k = t.index[i];
				int l = findVolume(fl, t.index[i]);
				readVolume(fl, l);
				String last = null;
				// Volume l begins at the index after the previous volume's last, so k becomes a
				// position inside it, and the previous last word seeds prefix decoding.
				if (l > 0) {
					k -= (volumes[fl][l - 1].index + 1);
					last = volumes[fl][l - 1].last;
				}
				for (int j = 0; ; ) {
					int p = buf[j++] & 0xFF;
					int d = buf[j] & 0xFF;
					res = unpackString(buf, j, p);
					j += p + 4;
					// A first byte d up to 32 means the word shares d characters with the previous
					// word; that byte was unpacked as the first character and is dropped. With
					// previous house and bytes 5 h o l d, the word is household.
					if (p > 0 && d <= MAX_LENGTH) {
						res = last.substring(0, d) + res.substring(1);
					}
					last = res;
					if (--k < 0) {
						break;
					}
				}
				if (t.index.length == 1) {
					return res;
				}
				translation.append(Integer.toString(i + 1));
				translation.append(". ");
				translation.append(res);
				translation.append('\n');
			}
			return translation.toString();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Vector getSelection(String w) {
		int p = w.length();
		int l = ENG;
		while (--p >= 0) {
			// Any character above 'z' selects Russian; an empty result is retried in the other
			// language.
			if (w.charAt(p) > 0x7A) {
				l = RUS;
				break;
			}
		}
		Vector v = getSelection(w, l);
		if (v.size() == 0) {
			v = getSelection(w, 1 - l);
		}
		return v;
	}

	private Vector getSelection(String key, int language) {
		Vector selection = new Vector();
		try {
			int p;
			int k;
			Translation lastRecord = null;
			// A run of words starting with key may go on into the next volume
			boolean started = false;
			for (k = findVolume(language, key); k < nVolumes[language]; k++) {
				p = readVolume(language, k);
				String last = k > 0 ? volumes[language][k - 1].last : null;
				int i = 0;
				String w;
				while (i < p) {
					int n = buf[i++] & 0xFF;
					int l = buf[i] & 0xFF;
					w = unpackString(buf, i, n);
					i += n;
					int index = unpackInt(buf, i);
					i += 4;
					// A small first byte is the length of the prefix shared with the previous word
					if (n > 0 && l <= MAX_LENGTH) {
						w = last.substring(0, l) + w.substring(1);
					}
					// Earlier words are skipped. After a word with the prefix, the first word
					// without it ends the search; before that, later words are kept too, so with
					// no prefix match the next words in order are offered, up to the limit.
					if (w.compareTo(key) >= 0) {
						if (w.startsWith(key)) {
							started = true;
						}
						else if (started) {
							return selection;
						}
						// A word equal to the previous one adds its index to the record already
						// held instead of a new entry.
						if (w.equals(last)) {
							int[] index2 = new int[lastRecord.index.length + 1];
							System.arraycopy(lastRecord.index, 0, index2, 0, lastRecord.index.length);
							index2[index2.length - 1] = index;
							lastRecord.index = index2;
						}
						else {
							if (selection.size() == SELECTION_LIMIT) {
								return selection;
							}
							selection.addElement(lastRecord = new Translation(w, new int[]{
									index}
									, language));
						}
					}
					last = w;
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return selection;
	}

	public void commandAction(Command c, Displayable s) {
		if (MultiME.previewCommandAction(this, c, s)) {
			return;
		}
		if (c == QUIT_CMD) {
			destroyApp(true);
			this.notifyDestroyed();
		}
		else {
			// Empty input is ignored; title and text show a progress message during the search and
			// are restored afterwards.
			String word = mainMenu.getString().toLowerCase();
			if (word.length() == 0) {
				return;
			}
			mainMenu.setTitle("\u041c\u0438\u043d\u0443\u0442\u043e\u0447\u043a\u0443");
			mainMenu.setString("\u0418\u0434\u0451\u0442 \u043f\u043e\u0438\u0441\u043a...");
			final Vector v = getSelection(word);
			switch (v.size()) {
				case 0: {
					final Alert alert = new Alert(word, "\u041d\u0435\u0442 \u0432\u0430\u0440\u0438\u0430\u043d\u0442\u043e\u0432", null, AlertType.ERROR);
					alert.setTimeout(Alert.FOREVER);
					FakeDisplay.getDisplay(this).setCurrent(alert, mainMenu);
					break;
				}
				// A single result opens its translation only when it equals the input; otherwise
				// it falls through to the prefix list.
				case 1:

					if (((Translation) v.firstElement()).word.equals(word)) {
						new TranslationBox(this, mainMenu, (Translation) v.firstElement());
						break;
					}

				default:

					new PrefixList(this, mainMenu, v);
			}
			mainMenu.setTitle(/*$STR_Word Prefix*/("\u041f\u0440\u0435\u0444\u0438\u043a\u0441 \u0441\u043b\u043e\u0432\u0430"));
			mainMenu.setString(word);
		}
	}


	public static void staticSuperCleaningRoutine() {
		QUIT_CMD = null;
		BACK_CMD = null;
		TRANSLATE_CMD = null;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("Dictionary");

		QUIT_CMD = new Command("\u0412\u044b\u0445\u043e\u0434", Command.EXIT, 2);
		BACK_CMD = new Command("\u041d\u0430\u0437\u0430\u0434", Command.BACK, 2);
		TRANSLATE_CMD = new Command("\u041f\u0435\u0440\u0435\u0432\u043e\u0434", Command.OK, 1);
		LANGUAGE = new String[]{
				"eng"
				, "rus"};
	}
}
