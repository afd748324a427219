package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * Mail entry whose record holds header fields; the raw message lives in a file under
 * FileStore.getDir() named after storeId and is read on demand.
 */
public class MailMessage extends MailItem {
    
    int size = 0;
    int limit = -1;
    /**
     * -1 means no file is stored for this message.
     */
    long storeId = -1;
    /**
     * Below 1: separate .hdr and .bdy files; 1 or more: one .eml file whose first limit bytes are
     * the header.
     */
    byte storageType = 0;
    String sender = "";
    
    String summary = null;
    
    /**
     * -2 means not yet looked up; -1 means no charset was found.
     */
    int charsetId = -2;
    String subject = null;
    String cc = null;
    String folder = null;
    long timestamp = 0;
    protected int dataLength;
    protected byte[] data;
    static final int FLAG_BODY = 0x100;
    static final int FLAG_HEADER_ONLY = 0x200;
    static final int FLAG_DELETED = 0x400;
    static final int FLAG_HIDDEN = 0x800;
    static final int FLAG_MULTIPART = 0x1000;
    static final int FLAG_PARTIAL = 0x2000;
    static final int FLAG_WAIT_BODY = 0x4000;

    static {
	MultiME.classLoaded("de");
    }

    
    /**
     * Reads physical data from file to byte array. Used for getting part of message file.
     * @param path file path.
     * @param limit Max limit.
     * @param pos position in file.
     * @return Physical data.
     */
    static byte[] readRecord(String path, int limit, int pos) {
	byte[] message = null;
	if (FileStore.exists(path)) {
	    FileStore file = null;
	    try {
		int size;

		file = FileStore.open(path, 2);

		size = file.size() - pos;

		if (size > 0) {
		    if (limit >= 0 && size > limit) {
			size = limit;
		    }
		    byte[] data = new byte[size];
		    // Skips pos bytes by reading them into data, at most data.length per pass. Example:
		    // pos 1000, size 200 skips in five reads of 200.
		    int toSkip = pos;
		    while (toSkip > 0) {
			pos = toSkip;
			if (pos > data.length) // limited skip
			{
			    pos = data.length;
			}
			pos = file.read(data, 0, pos);

			toSkip -= pos;
		    }

		    // Returns null unless the whole chunk arrives in one read.
		    if (file.read(data, 0, data.length) == data.length) { // reading record
			message = data;
		    }
		}
	    } catch (Throwable e) {
	    }
	    if (file != null) {
		file.close();
	    }
	}
	return message;
    }

    /**
     * Gets and searches data from message.
     * @param header Header data name for search.
     * @param alt Alternative value for return when operation failed.
     * @return Found data or alt.
     */
    String decodeText(byte[] header, String alt) {
	String decoded = null;
	byte[] data = getData();
	int dataLength = getDataLength();
	if (data != null && dataLength > 0) {
	    int[] pos = new int[2];
	    try {
		if (MimeParser.locate(data, 0, dataLength, header, pos)) {

		    int offset = pos[0];
		    int limit = pos[1];

		    if (limit > 0) {
			char[] unicode = new char[limit];
			int charSet = getCharset();
			int len = MimeParser.decode(data, offset, limit, unicode, 0, charSet);
			if (len >= 0) {
			    decoded = new String(unicode, 0, len);
			}
		    }
		    // Falls back to the raw header bytes when decoding is not possible.
		    if (decoded == null) {
			decoded = new String(data, offset, limit);
		    }
		}
	    } catch (Throwable e) {
	    }
	}
	if (decoded == null) {
	    decoded = alt;
	}
	return decoded;
    }

    /**
     * Creates raw message copy from this.
     * @return raw message copy from this
     */
    MailItem copyMessage() throws Throwable {
	// Only a message with its full, non-partial body is copied. The copy goes through
	// serialize/readFrom, so only serialized fields carry over; the sender is cleared and the
	// hidden flag dropped.
	if (((flags & MailMessage.FLAG_BODY) != 0) && ((flags & MailMessage.FLAG_PARTIAL) == 0)) {
	    MailMessage rawMessage = new MailMessage();

	    RecordBuffer serialized = serialize();
	    if (rawMessage.readFrom(serialized.getBytes(), serialized.getBytes().length)) {
		rawMessage.sender = "";
		rawMessage.flags &= ~FLAG_HIDDEN;
		return rawMessage;
	    }
	}
	return null;
    }

    /**
     * Gets charsetId from message text.
     * @return charsetId from message text.
     */
    int getCharset() {
	// Looked up once; a miss is cached as -1 so later calls skip the parse.
	if (charsetId == -2) {
	    byte[] data = getData();
	    int dataLength = getDataLength();
	    if (data != null && dataLength > 0) {
		final String[] values = new String[2];
		try {
		    int pos;
		    if ((pos = MimeParser.findHeader(data, 0, dataLength, MimeParser.CONTENT_TYPE, values)) >= 0) {
			String param = MimeParser.findParam(data, pos, dataLength - pos, MimeParser.CHARSET_PARAM, false);
			if (param != null) {
			    charsetId = MailMan.parseInt(param); // cache charset
			}
		    }
		} catch (Throwable e) {
		}
	    }
	    if (charsetId == -2) {
		charsetId = -1;
	    }
	}
	return charsetId;
    }

    /**
     * Gets the recipients header text.
     * @return Recipients.
     */
    String getRecipients() {
	return decodeText(MimeParser.TO_HEADER, "");
    }

    /**
     * Reads from raw data.
     * @param src raw data.
     * @param size how many byte of raw data.
     */
    boolean readFrom(byte[] src, int size) throws Throwable {
	// Layout: flags int, messageId long, version byte, size int, storeId long, sender UTF. Version
	// 1 then holds inline data (length, bytes); others hold a summary UTF. Version 3 and up add
	// timestamp; 5 and up add limit and storageType.
	ByteArrayInputStream in = new ByteArrayInputStream(src, 0, size);
	DataInputStream dis = new DataInputStream(in);
	flags = dis.readInt();
	messageId = dis.readLong();
	int version = dis.readByte();
	this.size = dis.readInt();
	storeId = dis.readLong();
	sender = dis.readUTF();
	if (version == 1) {
	    dataLength = dis.readInt();
	    if (dataLength > 0) {
		data = new byte[dataLength];
		if (dis.read(data, 0, dataLength) != dataLength) {
		    return false;
		}
	    } else {
		data = null;
	    }
	} else {
	    summary = dis.readUTF();
	}
	if (version >= 3) {
	    timestamp = dis.readLong();
	    if (version >= 5) {
		limit = dis.readInt();
		storageType = dis.readByte();
	    }
	}
	return true;
    }

    /**
     * @return Carbon copy.
     */
    String getCc() {
	if (cc == null) {
	    cc = decodeText(MimeParser.CC_HEADER, "");
	}
	return cc;
    }

    /**
     * Removes the stored files of this message for the given operation.
     * @param operation operation code.
     * @return false if the message is hidden and the operation is not 100.
     */
    boolean cleanupFor(int operation) {
	// Operation 50 only drops the file reference; no file is deleted.
	if (operation == 50) {
	    storeId = -1;
	} else if (storeId >= 0) {
	    boolean remove = true;
	    String dir = FileStore.getDir();
	    String path = null;
	    if (storageType < 1) {
		path = dir + storeId + ".hdr";
		if (FileStore.exists(path)) {
		    FileStore.remove(path);
		}
		path = dir + storeId + ".bdy";
	    } else {
		path = dir + storeId + ".eml";
		// .eml files are kept, and storeId with them, when the "safeEmlFile" setting is nonzero.
		remove = MailSettings.getInt("safeEmlFile", 0) == 0;
	    }
	    if (remove) {
		storeId = -1;
		if (FileStore.exists(path)) {
		    FileStore.remove(path);
		}
	    }
	}
	// A hidden message loses its body flag for every operation but 100, is marked deleted for
	// operation 0, and returns false.
	if (operation != 100 && (flags & MailMessage.FLAG_HIDDEN) != 0) {
	    if (operation == 0) {
		flags |= MailMessage.FLAG_DELETED;
	    }
	    flags &= ~FLAG_BODY;
	    return false;
	}
	return true;
    }

    /**
     * Fills parameters data in this object.
     * @param size Full size of message.
     * @param sender Sender string.
     * @param storeId File store id.
     * @param totalSize full size of message (included attachments) in bytes.
     * @param limit max size of stored mail header.
     * @param body true if full BODY.
     * @param last true if last portion of mail body.
     * @param data raw message data.
     * @param length data length.
     * @return always true.
     */
    boolean load(int size, String sender,
	    long storeId,
	    int totalSize,
	    int limit,
	    final boolean body, final boolean last,
	    byte[] data,
	    int length) {
	flags &= ~(FLAG_WAIT_BODY | FLAG_HEADER_ONLY);
	this.limit = limit;
	this.size = size;
	this.storeId = storeId;
	// The body counts as present only when totalSize is at least limit; last also marks it
	// partial.
	if ((body || last) && (totalSize - limit) >= 0) {
	    this.size = totalSize;
	    flags |= MailMessage.FLAG_BODY;
	    if (last) {
		flags |= MailMessage.FLAG_PARTIAL;
	    }
	}
	this.sender = sender;
	storageType = 1;
	// reading data
	this.data = data;
	dataLength = length;
	// Bytes past limit are body content, used below only to guess the charset.
	if (limit < dataLength) {
	    dataLength = limit;
	}
	try {
	    // Without a charset header, the charset is guessed from the bytes after the header.
	    if (getCharset() < 0 && ((flags & MailMessage.FLAG_BODY) != 0) && this.data.length - this.limit > 0) {
		MimeParser mime = new MimeParser(this);
		mime.parse(this.data, 0, this.limit, this.data, this.limit, this.data.length - this.limit, 0, (byte) 0, false, 2 | (last ? 1 : 0));
		if (mime.results.size() > 0) {
		    charsetId = ((MimeParser.CharsetMatch) mime.results.elementAt(0)).charsetId;
		}
	    }
	} catch (Throwable e) {
	}
	try {
	    getSummary();
	} catch (Throwable e) {
	    summary = "";
	}
	try {
	    // 15 is the length of "multipart/mixed"; the match is a case-insensitive prefix.
	    if (decodeText(MimeParser.CONTENT_TYPE, "").trim().regionMatches(true, 0, "multipart/mixed", 0, 15)) {
		flags |= MailMessage.FLAG_MULTIPART;
	    }
	} catch (Throwable e) {
	}
	// Data is released after summary, charset and flags are derived; getData reloads it from the
	// file.
	this.data = null;
	this.dataLength = 0;

	return true;
    }

    /**
     * Gets summary subject string.
     * @return Summary subject string.
     */
    String getSummary() {
	if (summary != null)
	{
	    return summary;
	}
	summary = getSubject();
	// Example: subject "Quarterly report draft" becomes "Quarterly report [cc]", where cc is the
	// decoded Cc header.
	if (summary.length() > 16) {
	    summary = summary.substring(0, 16);
	}
	summary += (" [" + getCc() + "]");
	return summary;
    }

    int getDataLength() {
	return dataLength;
    }

    /**
     * Creates the MailScreen for display this message.
     * @param icon icon for message.
     * @return Message displayer.
     */
    MailScreen createReader(int icon) {
	// With bit 1 of the store flags clear and no loadable data, the body flag is cleared so the
	// plain reader is used.
	if ((FileStore.getFlags() & 1) == 0 && getData() == null) {
	    flags &= ~FLAG_BODY;
	}
	if (((flags & FLAG_BODY) != 0) && (size > 0) ) {
	    return new MimeParser(this, icon, 0);
	}
	return new MailReader(this, getSummary(), icon);
    }

    byte[] getData() {
	if (data != null) {
	    return data;
	} else {
	    if (storeId != -1) {
		// A .hdr file is read whole; an .eml file only up to limit bytes, the header part.
		data = readRecord(FileStore.getDir() + storeId + (storageType < 1 ? ".hdr" : ".eml"), (storageType < 1 ? -1 : limit), 0);
		if (data != null) {
		    dataLength = data.length;
		}
	    }
	    return data;
	}
    }

    /**
     * Gets the list icon for the message state.
     * @return icon image.
     */
    Image getIcon() {
	if ((flags & FLAG_DELETED) != 0) {
	    return MailMan.getImage("emaildel.png");
	}
	if ((flags & FLAG_HEADER_ONLY) == 0 && (flags & FLAG_WAIT_BODY) == 0) {
	    if ((flags & FLAG_PARTIAL) != 0) {
		if ((flags & FLAG_MULTIPART) != 0) {
		    return MailMan.getImage("emailnobdatt.png");
		}
		return MailMan.getImage("emailpart.png");
	    }
	    if ((flags & FLAG_BODY) == 0) {
		if ((flags & FLAG_MULTIPART) != 0) {
		    return MailMan.getImage("emailnobdatt.png");
		}
		return MailMan.getImage("emailnobody.png");
	    }
	    if ((flags & 0x10) != 0) {
		if ((flags & FLAG_MULTIPART) != 0) {
		    return MailMan.getImage("emailselatt.png");
		}
		return MailMan.getImage("emailsel.png");
	    }
	    if ((flags & FLAG_MULTIPART) != 0) {
		return MailMan.getImage("emailatt.png");
	    }
	    return MailMan.getImage("email.png");
	}
	return MailMan.getImage("emailwaitbody.png");
    }
    

    /**
     * Writes message to raw bytestream.
     * @return raw bytestream.
     */
    RecordBuffer serialize() throws Throwable {
	// Initial capacity: 25 bytes for flags, messageId, version, size and storeId, 2-byte UTF
	// length prefixes, 4 + 1 for limit and storageType, and 32 spare. summary must be non-null
	// here.
	int size = 25 + sender.length() + 2 + summary.length() + 2
		+ 4 + 1 + 32;

	RecordBuffer out = new RecordBuffer(size);
	DataOutputStream dos = new DataOutputStream(out);
	dos.writeInt(flags);
	dos.writeLong(messageId);

	// Always written as version 5, so no inline data is stored and readFrom restores limit and
	// storageType.
	byte version = 5;
	dos.writeByte(version);

	dos.writeInt(this.size);
	dos.writeLong(storeId);
	dos.writeUTF(sender);
	dos.writeUTF(summary);
	dos.writeLong(timestamp);
	if (version >= 5) {
	    dos.writeInt(limit);
	    dos.writeByte(storageType);
	}
	dos.flush();
	return out;
    }

    /**
     * Returns decoded subject.
     * @return Subject
     */
    String getSubject() {
	if (subject == null) {
	    subject = decodeText(MimeParser.SUBJECT_HEADER, "No subject");
	}
	return subject;
    }

    public static void staticClinitSuperClone() {
	MultiME.classLoaded("de");
    }

    public static void staticSuperCleaningRoutine() {
    }

}
