/*
 * Decodes a stored mail message into readable text on a Form. The constructor loads the header and
 * body bytes, either from one .eml file split at message.limit or from separate .hdr and .bdy
 * files. showPart walks them: it reads Content-Type, recurses into each part of a multipart body,
 * and decodes text parts from base64 or quoted-printable and then from their charset through
 * chars. Other parts are listed by name. locate, findHeader and findParam search raw header bytes,
 * decode turns RFC 2047 encoded words into chars, and parse fills results with charset guesses for
 * a body.
 */
package unnamed;

import java.util.Vector;

/**
 * Finds and decodes MIME header fields, guesses a body's charset and shows a message with its
 * decoded text parts.
 */
class MimeParser extends MailReader {

    /**
     * Lower case, so matches with case ignored finds these names in any case.
     */
    static final byte[] CONTENT_TYPE = "content-type:".getBytes();
    static final byte[] TO_HEADER = "to:".getBytes();
    static final byte[] CC_HEADER = "cc:".getBytes();
    static final byte[] SUBJECT_HEADER = "subject:".getBytes();
    static final byte[] CHARSET_PARAM = "charset".getBytes();
    private static final byte[] ENCODING_HEADER = "content-transfer-encoding:".getBytes();
    private static final byte[] DISPOSITION_HEADER = "content-disposition:".getBytes();
    private static final byte[] BOUNDARY_PARAM = "boundary".getBytes();
    private static final byte[] NAME_PARAM = "name".getBytes();
    private static final byte[] FILENAME_PARAM = "filename".getBytes();

    /**
     * A guessed body charset.
     */
    static class CharsetMatch {
        /**
         * 8 or 1251, the two ids chars decodes specially.
         */
        int charsetId;
    }

    /**
     * Filled by parse: 8 when the body decodes as UTF-8, then 1251.
     */
    Vector results = new Vector();

    MimeParser(MailMessage message) {
        super("");
    }

    MimeParser(MailMessage message, int icon, int mode) {
        super(message.getSummary());
        appendField("rd00", message.sender);
        appendField("rd03", message.getRecipients());
        appendField("rd02", message.getCc());
        appendField("rd01", message.getSubject());
        // A storage type of 1 or more keeps header and body in one .eml file: the header is its
        // first message.limit bytes, or the whole file if shorter, and the body is the rest.
        boolean eml = message.storageType >= 1;
        String path = FileStore.getDir() + message.storeId;
        byte[] h = MailMessage.readRecord(path + (eml ? ".eml" : ".hdr"), -1, 0);
        byte[] b = eml ? h : MailMessage.readRecord(path + ".bdy", -1, 0);
        // Without both byte arrays only the four fields are shown.
        if (h != null && b != null) {
            int hLen = eml ? Math.min(message.limit, h.length) : h.length;
            showPart(h, 0, hLen, b, eml ? hLen : 0, b.length, message.getCharset());
        }
    }

    /**
     * The header at a line start, case ignored: pos[0] the value's start, pos[1] its length.
     */
    static boolean locate(byte[] data, int off, int len, byte[] header, int[] pos) {
        int end = off + len;
        // Only line starts are tried, and the first empty line, the header's end, stops the
        // search.
        for (int i = off; i + header.length <= end; i++) {
            if (i == off || data[i - 1] == '\n') {
                if (data[i] == '\r' || data[i] == '\n') {
                    break;
                }
                if (matches(data, i, end, header, false)) {
                    int s = i + header.length;
                    // Blanks after the colon are not part of the value.
                    while (s < end && (data[s] == ' ' || data[s] == '\t')) {
                        s++;
                    }
                    pos[0] = s;
                    // The length runs through folded lines; see valueEnd.
                    pos[1] = valueEnd(data, s, end) - s;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The value's position or -1; values[0] its first token in lower case.
     */
    static int findHeader(byte[] data, int off, int len, byte[] header, String[] values) {
        int[] pos = new int[2];
        if (!locate(data, off, len, header, pos)) {
            return -1;
        }
        int i = pos[0];
        int e = i;
        // Ends at ';' or any control or blank byte: "Text/Plain; charset=utf-8" gives
        // "text/plain". When the header is absent, values[0] is left as it was, so callers preset
        // a default.
        while (e < i + pos[1] && data[e] != ';' && data[e] > ' ') {
            e++;
        }
        values[0] = new String(data, i, e - i).toLowerCase();
        return i;
    }

    /**
     * The parameter's value (quoted or not) in the header value at pos, or null.
     */
    static String findParam(byte[] data, int pos, int len, byte[] name, boolean caseSensitive) {
        int end = valueEnd(data, pos, pos + len);
        // A name counts only after ';' or a blank and right before '=', so "xcharset=" does not
        // match "charset".
        for (int i = pos + 1; i + name.length < end; i++) {
            if ((data[i - 1] == ';' || data[i - 1] <= ' ') && data[i + name.length] == '='
                    && matches(data, i, end, name, caseSensitive)) {
                int s = i + name.length + 1;
                // A quoted value runs to the next quote, an unquoted one to ';' or a blank:
                // boundary="a b" gives "a b".
                boolean quoted = s < end && data[s] == '"';
                int e = quoted ? ++s : s;
                while (e < end && (quoted ? data[e] != '"' : data[e] != ';' && data[e] > ' ')) {
                    e++;
                }
                return new String(data, s, e - s);
            }
        }
        return null;
    }

    /**
     * RFC 2047 encoded words in their own charset, other bytes in charsetId; line breaks and
     * blanks between encoded words dropped. The chars written, or -1.
     */
    static int decode(byte[] data, int off, int len, char[] out, int outOff, int charsetId) {
        int end = off + len;
        int o = outOff;
        int gap = -1;
        int i = off;
        while (i < end) {
            // q1 is the '?' after the charset name and q3 the '?' before the closing '=', as in
            // =?utf-8?B?text?=, with exactly one letter between q1 and the next '?'.
            int q1 = data[i] == '=' && i + 1 < end && data[i + 1] == '?' ? find(data, i + 2, end) : -1;
            int q3 = q1 > 0 && q1 + 2 < end && data[q1 + 2] == '?' ? find(data, q1 + 3, end) : -1;
            if (q3 > 0 && q3 + 1 < end && data[q3 + 1] == '=') {
                // The decoded text is no longer than its q3 - q1 - 3 encoded bytes, so this array
                // is large enough.
                byte[] tmp = new byte[q3 - q1];
                // B in either case is base64, any other letter quoted-printable; the charset id
                // comes from the name's digits, e.g. "windows-1251" gives 1251.
                int n = (data[q1 + 1] | 0x20) == 'b' ? base64(data, q1 + 3, q3, tmp)
                        : unquote(data, q1 + 3, q3, tmp, true);
                // Writing at gap, the end of the last encoded word, overwrites blanks that
                // followed it, so two adjacent encoded words join with no space.
                o = chars(tmp, 0, n, out, gap >= 0 ? gap : o, MailMan.parseInt(new String(data, i + 2, q1 - i - 2)));
                gap = o;
                i = q3 + 2;
            } else if (data[i] == '\r' || data[i] == '\n') {
                i++;
            } else {
                int s = i;
                boolean blank = true;
                // Takes bytes up to the next '=', CR or LF; the run's first byte is always taken,
                // so a lone '=' that starts no encoded word still moves i on.
                do {
                    blank &= data[i] == ' ' || data[i] == '\t';
                    i++;
                } while (i < end && data[i] != '=' && data[i] != '\r' && data[i] != '\n');
                o = chars(data, s, i, out, o, charsetId);
                // Text other than blanks keeps what lies before it, so the joining ends.
                if (!blank) {
                    gap = -1;
                }
            }
            // -1 from chars means bytes that are not valid UTF-8.
            if (o < 0) {
                return -1;
            }
        }
        return o - outOff;
    }

    /**
     * Mode bit 2: the body's guessed charsets into results, best first; bit 1: the body may end
     * inside a character.
     */
    void parse(byte[] header, int headerOff, int headerLen, byte[] body, int bodyOff, int bodyLen, int unused, byte unused2, boolean unused3, int mode) {
        if ((mode & 2) == 0) {
            return;
        }
        int end = bodyOff + bodyLen;
        int i = end;
        // Finds the last byte with the high bit set; an all-ASCII body adds no guess.
        while (--i >= bodyOff && body[i] >= 0) {
        }
        if (i < bodyOff) {
            return;
        }
        // Steps back over continuation bytes, at most to end - 4, to the lead byte of the
        // sequence.
        while (i > bodyOff && i > end - 4 && (body[i] & 0xC0) == 0x80) {
            i--;
        }
        int c = body[i] & 0xFF;
        // With mode bit 1, a lead byte whose sequence runs past the end is cut off: a body ending
        // E2 82 has i at E2, end - i is 2 but 3 are needed, so end becomes i.
        if ((mode & 1) != 0 && c >= 0xC0 && end - i < (c >= 0xF0 ? 4 : c >= 0xE0 ? 3 : 2)) {
            end = i;
        }
        // UTF-8 never yields more chars than bytes, so bodyLen chars suffice.
        if (chars(body, bodyOff, end, new char[bodyLen], 0, 8) >= 0) {
            guess(8);
        }
        guess(1251);
    }

    private void guess(int charsetId) {
        CharsetMatch match = new CharsetMatch();
        match.charsetId = charsetId;
        results.addElement(match);
    }

    private void showPart(byte[] h, int hOff, int hLen, byte[] b, int i, int end, int charset) {
        // Preset default, kept when the header has no Content-Type.
        String[] values = {"text/plain"};
        findHeader(h, hOff, hLen, CONTENT_TYPE, values);
        String type = values[0];
        String param = param(h, hOff, hLen, CONTENT_TYPE, CHARSET_PARAM);
        // A part's own charset parameter overrides the one passed in, which is the message's or
        // its enclosing part's.
        if (param != null) {
            charset = MailMan.parseInt(param);
        }
        if (type.startsWith("multipart/")) {
            // Boundary lines start with "--" and the boundary, compared case-sensitively at the
            // line's start.
            byte[] bound = ("--" + param(h, hOff, hLen, CONTENT_TYPE, BOUNDARY_PARAM)).getBytes();
            // Start of the current part, just after a boundary line; -1 before the first boundary,
            // so a preamble is skipped.
            int start = -1;
            while (i < end) {
                int e = i;
                while (e < end && b[e] != '\n') {
                    e++;
                }
                if (matches(b, i, e, bound, true)) {
                    if (start >= 0) {
                        // The part's header ends at its first blank line.
                        int s = start;
                        // start follows a LF, so b[s - 1] is in range; s stops at the blank line,
                        // or at i when there is none.
                        while (s < i && !(b[s - 1] == '\n' && (b[s] == '\r' || b[s] == '\n'))) {
                            s++;
                        }
                        // The body starts after that blank line's CRLF or LF, no further than i,
                        // and ends at the next boundary line; the part's header and body both lie
                        // in b.
                        showPart(b, start, s - start, b, Math.min(i, s + (s < i && b[s] == '\r' ? 2 : 1)), i, charset);
                    }
                    int k = i + bound.length;
                    // A closing boundary, the boundary followed by "--", ends the walk.
                    if (k + 1 < e && b[k] == '-' && b[k + 1] == '-') {
                        return;
                    }
                    start = e + 1;
                }
                i = e + 1;
            }
        } else if (type.startsWith("text/")) {
            values[0] = "";
            findHeader(h, hOff, hLen, ENCODING_HEADER, values);
            int n = end - i;
            boolean b64 = values[0].equals("base64");
            // Other transfer encodings are shown as stored.
            if (b64 || values[0].equals("quoted-printable")) {
                byte[] tmp = new byte[n];
                // Either decoding gives at most as many bytes as it reads, so n bytes suffice; n
                // becomes the decoded length.
                n = b64 ? base64(b, i, end, tmp) : unquote(b, i, end, tmp, false);
                b = tmp;
                i = 0;
            }
            char[] out = new char[n + 1];
            int k = chars(b, i, i + n, out, 0, charset);
            // When the bytes are not valid UTF-8, charset 0 maps each byte to the char of the same
            // value.
            if (k < 0) {
                k = chars(b, i, i + n, out, 0, 0);
            }
            append(new String(out, 0, k).trim() + "\n");
        } else {
            // A non-text part shows its name parameter, else the Content-Disposition filename,
            // else its type.
            param = param(h, hOff, hLen, CONTENT_TYPE, NAME_PARAM);
            if (param == null) {
                param = param(h, hOff, hLen, DISPOSITION_HEADER, FILENAME_PARAM);
            }
            appendField("rd04", param != null ? param : type);
        }
    }

    private static String param(byte[] h, int off, int len, byte[] header, byte[] name) {
        int[] pos = new int[2];
        return locate(h, off, len, header, pos) ? findParam(h, pos[0], pos[1], name, false) : null;
    }

    /**
     * The end of the header value at s (a line break not followed by a blank), CR/LF excluded.
     */
    private static int valueEnd(byte[] data, int s, int end) {
        int i = s;
        // A LF followed by a blank or tab folds the value onto the next line; the first LF not so
        // followed ends it, and so does end. Trailing CR and LF are then trimmed: "a;\r\n\tb\r\nX"
        // yields "a;\r\n\tb".
        while (i < end && !(data[i] == '\n' && (i + 1 >= end || data[i + 1] != ' ' && data[i + 1] != '\t'))) {
            i++;
        }
        while (i > s && (data[i - 1] == '\r' || data[i - 1] == '\n')) {
            i--;
        }
        return i;
    }

    private static boolean matches(byte[] data, int i, int end, byte[] name, boolean caseSensitive) {
        if (i + name.length > end) {
            return false;
        }
        for (int j = 0; j < name.length; j++) {
            int c = data[i + j];
            // With case ignored only the data is lowered, so name must be lower case.
            if (!caseSensitive && c >= 'A' && c <= 'Z') {
                c += 32;
            }
            if (c != name[j]) {
                return false;
            }
        }
        return true;
    }

    private static int find(byte[] data, int i, int end) {
        while (i < end && data[i] != '?') {
            i++;
        }
        return i < end ? i : -1;
    }

    /**
     * Bytes [i, end) in the charset into out from o, CR dropped; the new o, or -1.
     */
    private static int chars(byte[] b, int i, int end, char[] out, int o, int charset) {
        while (i < end) {
            int c = b[i++] & 0xFF;
            if (c == '\r') {
                continue;
            }
            // UTF-8: the lead byte gives n continuation bytes and keeps its low 5, 4 or 3 bits, so
            // C3 A9 gives 3 << 6 | 0x29 = 0xE9. A bad lead or continuation byte, or a sequence cut
            // by end, gives -1.
            if (c >= 0x80 && charset == 8) {
                int n = c >= 0xF8 ? -1 : c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : c >= 0xC0 ? 1 : -1;
                if (n < 0 || i + n > end) {
                    return -1;
                }
                c &= 0x3F >> n;
                while (n-- > 0) {
                    int d = b[i++];
                    if ((d & 0xC0) != 0x80) {
                        return -1;
                    }
                    c = c << 6 | d & 0x3F;
                }
                // Above 0xFFFF the value is split into a surrogate pair: U+1F600 gives 0xD7C0 +
                // 0x7D = 0xD83D, then 0xDC00 | 0x200 = 0xDE00.
                if (c > 0xFFFF) {
                    out[o++] = (char) (0xD7C0 + (c >> 10));
                    c = 0xDC00 | c & 0x3FF;
                }
            } else if (c >= 0x80 && charset == 1251) {
                // Takes the char Dictionary.unpackString gives for this one byte; with any other
                // charset a byte keeps its own value as the char.
                c = Dictionary.unpackString(b, i - 1, 1).charAt(0);
            }
            out[o++] = (char) c;
        }
        return o;
    }

    private static int base64(byte[] s, int i, int end, byte[] d) {
        int n = 0;
        int bits = 0;
        int acc = 0;
        for (; i < end; i++) {
            int c = s[i];
            // Maps the base64 alphabet to 0..63: 'a' is 97 - 71 = 26 and '0' is 48 + 4 = 52. Other
            // bytes, padding and line breaks included, are skipped.
            int v = c >= 'A' && c <= 'Z' ? c - 'A' : c >= 'a' && c <= 'z' ? c - 71 : c >= '0' && c <= '9' ? c + 4
                    : c == '+' ? 62 : c == '/' ? 63 : -1;
            if (v >= 0) {
                acc = acc << 6 | v;
                bits += 6;
                if (bits >= 8) {
                    bits -= 8;
                    // Emits the eight bits just below the leftover ones; the byte cast drops the
                    // higher bits, so overflow in acc does not change the output.
                    d[n++] = (byte) (acc >> bits);
                }
            }
        }
        return n;
    }

    /**
     * Quoted-printable; in an encoded word '_' is a blank.
     */
    private static int unquote(byte[] s, int i, int end, byte[] d, boolean word) {
        int n = 0;
        while (i < end) {
            byte c = s[i++];
            if (c == '=' && i < end) {
                // '=' at a line's end is a soft break and is dropped together with its CRLF or LF.
                if (s[i] == '\r' || s[i] == '\n') {
                    i += s[i] == '\r' && i + 1 < end && s[i + 1] == '\n' ? 2 : 1;
                    continue;
                }
                // hex gives -1 for a non-hex byte, which makes x negative, so "=G1" keeps '=' and
                // goes on with 'G'.
                int x = i + 1 < end ? hex(s[i]) << 4 | hex(s[i + 1]) : -1;
                if (x >= 0) {
                    c = (byte) x;
                    i += 2;
                }
            } else if (c == '_' && word) {
                c = ' ';
            }
            d[n++] = c;
        }
        return n;
    }

    private static int hex(int c) {
        // Accepts either case: 'A' and 'a' both give 10.
        return c >= '0' && c <= '9' ? c - '0' : (c | 0x20) >= 'a' && (c | 0x20) <= 'f' ? (c | 0x20) - 'a' + 10 : -1;
    }
}
