/*
 * Rebuilds the options store from Settings.options. The old store is deleted first, and a failure
 * such as its absence is ignored; then one five-byte record is added for each option in the table.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.rms.RecordStore;

import multime.MultiME;

/**
 * Writes Jimm's options back to their record store, replacing what it held.
 */
public class StateSaver {

	public static void save() throws Exception {
		try {
			MultiME.deleteRecordStore(Settings.STORE, "unnamed.StateSaver");
		}
		catch (Exception e) {
		}
		RecordStore rs = MultiME.openRecordStore(Settings.STORE, true, "unnamed.StateSaver");
		for (Enumeration keys = Settings.options.keys(); keys.hasMoreElements(); ) {
			int id = ((Integer) keys.nextElement()).intValue();
			// The id is written high byte first and the flag last, so option 138 set on gives 0,
			// 0, 0, 138 cast to a byte, then 1.
			byte[] rec = {(byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id, (byte) (Settings.getBoolean(id) ? 1 : 0)};
			rs.addRecord(rec, 0, rec.length);
		}
		rs.closeRecordStore();
	}
}
