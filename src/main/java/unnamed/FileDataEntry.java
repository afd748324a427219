/*
 * A persisted record with a fixed payload buffer, kept in the store from FileInStore.dataStore().
 * serialize writes slot, id, a marker byte, size and payload; deserialize reads them back in that
 * order, and isNew decides whether store inserts or updates.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

import multime.MultiME;

class FileDataEntry extends MailItem {
	static {
		MultiME.classLoaded("FileDataEntry");
	}

	long id;

	protected boolean isNew = true;

	public FileDataEntry() {
	}

	boolean deserialize(byte[] buf, int size) throws Throwable {
		resetBuffer();
		ByteArrayInputStream bais = new ByteArrayInputStream(buf, 0, size);
		DataInputStream dis = new DataInputStream(bais);
		slot = dis.readInt();
		tag = id = dis.readLong();
		dis.readByte();
		this.size = dis.readLong();
		dis.read(payload);
		isNew = false;
		return true;
	}

	String getFullName() {
		return null;
	}

	boolean store() {
		MessageCache fis = FileInStore.dataStore();
		boolean ok = this.isNew ? fis.insert(this, false) != null : fis.update(this);
		if (ok) {
			this.isNew = false;
		}
		return ok;
	}

	MailScreen getChunk(int fpos) {
		return null;
	}

	Image getImage() {
		return null;
	}

	long size;

	long extra;

	byte[] payload = null;

	int status = 0;

	/**
	 * The payload buffer is made once at 1000 bytes and reused, so deserialize reads at most that
	 * many bytes.
	 */
	void resetBuffer() {
		status = 0;
		if (payload == null) {
			payload = new byte[1000];
		}
	}

	RecordBuffer serialize() throws Throwable {
		int nBytes = 4 + 8 + 1 + 8 + payload.length + 32;
		RecordBuffer buf = new RecordBuffer(nBytes);
		DataOutputStream dos = new DataOutputStream(buf);
		// The low 16 bits of the id go into the upper half of the slot
		slot &= 0xFFFF;
		slot |= ((id & 0xFFFF) << 16);
		dos.writeInt(slot);
		tag = id;
		dos.writeLong(id);
		dos.writeByte(1);
		dos.writeLong(size);
		dos.write(payload);
		dos.flush();
		return buf;
	}


	public static void staticClinitSuperClone() {
		MultiME.classLoaded("FileDataEntry");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
