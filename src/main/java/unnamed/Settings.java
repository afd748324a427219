package unnamed;

import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import multime.MultiME;

/**
 * Jimm's boolean options, loaded from the record store "options": one record an option, its int
 * id followed by one byte, 1 for on.
 */
public class Settings {

	static final String STORE = "options";

	static Hashtable options = new Hashtable();

	public Settings() {
		options = new Hashtable();
		try {
			RecordStore rs = MultiME.openRecordStore(STORE, true, "unnamed.Settings");
			RecordEnumeration en = rs.enumerateRecords(null, null, false);
			while (en.hasNextElement()) {
				byte[] rec = en.nextRecord();
				options.put(new Integer(MailItem.readInt(rec, 0)), new Boolean(rec[4] == 1));
			}
			en.destroy();
			rs.closeRecordStore();
		}
		catch (Exception e) {
		}
	}

	public static boolean getBoolean(int id) {
		Boolean value = (Boolean) options.get(new Integer(id));
		return value != null && value.booleanValue();
	}
}
