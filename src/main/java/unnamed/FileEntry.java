/*
 * A persisted name record kept in the store from FileInStore.entryStore(). serialize writes slot,
 * id, a marker byte, modified, the name as modified UTF-8 and count; deserialize reads them in the
 * same order and clears unsaved, so a later save updates instead of inserting.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

import multime.MultiME;

class FileEntry extends MailItem {
	static {
		MultiME.classLoaded("FileEntry");
	}

	long id;

	String name = "";

	int count = 0;

	long modified;

	protected boolean unsaved = true;

	public FileEntry() {
	}

	public FileEntry(String path) {
		name = path;
	}

	boolean deserialize(byte[] buf, int size) throws Throwable {
		ByteArrayInputStream bais = new ByteArrayInputStream(buf, 0, size);
		DataInputStream dis = new DataInputStream(bais);
		slot = dis.readInt();
		tag = id = dis.readLong();
		dis.readByte();
		modified = dis.readLong();
		name = dis.readUTF();
		count = dis.readInt();
		unsaved = false;
		return true;
	}

	String getFullName() {
		return name;
	}

	boolean save() {
		MessageCache fis = FileInStore.entryStore();
		// An unsaved entry is inserted, otherwise updated; only success clears the flag, so a
		// failed insert is tried as an insert again.
		boolean ok = unsaved ? fis.insert(this, false) != null : fis.update(this);
		if (ok) {
			unsaved = false;
		}
		return ok;
	}

	MailScreen getChunk(int fpos) {
		return null;
	}

	Image getImage() {
		return null;
	}

	RecordBuffer serialize() throws Throwable {
		int nBytes = 4 + 8 + 1 + 8 + 4 + name.length() + 4 + 32;
		RecordBuffer buf = new RecordBuffer(nBytes);
		DataOutputStream dos = new DataOutputStream(buf);
		// The low 16 bits of the id go into the upper half of the slot
		slot &= 0xFFFF;
		// Any earlier upper 16 bits of slot are replaced; only its lower half is kept.
		slot |= ((id & 0xFFFF) << 16);
		dos.writeInt(slot);
		tag = id;
		dos.writeLong(id);
		dos.writeByte(1);
		dos.writeLong(modified);
		dos.writeUTF(name);
		dos.writeInt(count);
		dos.flush();
		return buf;
	}


	public static void staticClinitSuperClone() {
		MultiME.classLoaded("FileEntry");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
