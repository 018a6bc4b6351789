package do_.if_.for_.new_.crypto;

/**
 * Base64 is a <i>Base64 Content-Transfer-Encoding</i> processor conforming to the
 * Base64 specification defined in <a href="http://www.ietf.org/rfc/rfc2045.txt">RFC 2045</a>.
 */

public final class Base64 {

    /**
     * Position-to-value mapping table for decoding. Non Base64 characters have value -1.
     */
    public final static byte[] decodeTable;

    /**
     * Position-to-value mapping table for encoding.
     */
    public final static char[] encodeTable;

    /*
     * ----- The static initializer ---------------------------------------
     */

    static {
        decodeTable = new byte[128];
        // Default value for all non Base64 character is -1.
        for (int idx = 0; idx < 128; idx++) {
            decodeTable[idx] = (byte) (-1);
        }
        // Set value for each Base64 Alphabet character.
        for (int idx = 'Z'; idx >= 'A'; idx--) {
            decodeTable[idx] = (byte) (idx - 'A');
        }
        for (int idx = 'z'; idx >= 'a'; idx--) {
            decodeTable[idx] = (byte) (idx - 'a' + 26);
        }
        for (int idx = '9'; idx >= '0'; idx--) {
            decodeTable[idx] = (byte) (idx - '0' + 26 + 26);
        }
        decodeTable['+'] = (byte) (62);
        decodeTable['/'] = (byte) (63);
        encodeTable = new char[64];
        // Set value for each mapping position and Base64 character.
        for (int idx = 0; idx <= 25; idx++) {
            encodeTable[idx] = (char) ('A' + idx);
        }
        for (int idx = 26, j = 0; idx <= 51; idx++, j++) {
            encodeTable[idx] = (char) ('a' + j);
        }
        for (int idx = 52, j = 0; idx <= 61; idx++, j++) {
            encodeTable[idx] = (char) ('0' + j);
        }
        encodeTable[62] = (char) ('+');
        encodeTable[63] = (char) ('/');
    }

    /**
     * Checks if the given character is a Base64 Alphabet character or not.
     *
     * @param ch - the input character.
     * @return true - if the specified character is a Base64 alphabet       character.
     * false - if the specified character is not a Base64 alphabet       character.
     */

    public static boolean isBase64Char(char ch) {
        return ch < 128 && decodeTable[ch] != -1;
    }

    /**
     * Applies Base64 encoding algorithm to the specified raw binary data.
     *
     * @param data - the input data.
     * @return String      - the encoded string data.
     */

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        char[] result;
        int dataLength = data.length;
        if (dataLength == 0) {
            return "";
        }
        int triCount = (dataLength * 8) % 24;
        int sets = (dataLength * 8) / 24;
        result = new char[triCount != 0 ? (sets + 1) * 4 : sets * 4];
        int offset = 0;
        int carry;
        int output = 0;
        byte current;
        byte next;
        byte last;
        for (int set = 0; set < sets; set++) {
            current = data[offset++];
            next = data[offset++];
            last = data[offset++];
            // Mask with 0xff to drop the sign extension before shifting right.
            result[output++] = encodeTable[(current & 0xff) >> 2];
            carry = (current & 0x03) << 4;
            result[output++] = encodeTable[carry | (next & 0xff) >> 4];
            carry = (next & 0x0f) << 2;
            result[output++] = encodeTable[carry | (last & 0xff) >> 6];
            // Note: Mask by 111111 before using as index.
            result[output++] = encodeTable[last & 0x3f];
        }
        if (triCount == 8) {
            current = data[offset];
            result[output++] = encodeTable[(current & 0xff) >> 2];
            byte messa = (byte) (current & 0x03);
            result[output++] = encodeTable[messa << 4];
            result[output++] = '=';
            result[output++] = '=';
        } else if (triCount == 16) {
            current = data[offset++];
            carry = (current & 0xff) >> 2;
            result[output++] = encodeTable[carry];
            byte messa = (byte) (current & 0x03);
            byte tesst = data[offset];
            result[output++] = encodeTable[(tesst & 0xff) >> 4 | messa << 4];
            carry = tesst & 0x0f;
            result[output++] = encodeTable[carry << 2];
            result[output++] = '=';
        }
        return new String(result);
    }

    /**
     * Applies the Base64 decoding algorithm to the specified enocded data.
     *
     * @param encoded - the encoded data to be decoded.
     * @return byte[]   - the decoded data.
     */

    public static byte[] decode(String encoded) {
        char ch;
        if (encoded == null) {
            return null;
        }
        char[] result = encoded.toCharArray();
        int length = stripWhitespace(result);
        // Check for proper padding
        if (length % 4 != 0) {
            return null;
        }
        int finalLen = length / 4;
        if (finalLen == 0) {
            return new byte[0];
        }
        byte[] datas = new byte[finalLen * 3];
        int offset = 0;
        int counter = 0;
        int idx = 0;
        byte b1;
        byte b2;
        byte b3;
        byte b4;
        for (; idx < finalLen - 1; idx++) {
            ch = result[counter++];
            // Test for Non Base64 character
            if (!isBase64Char(ch)) {
                return null;
            }
            b1 = decodeTable[ch];
            ch = result[counter++];
            if (!isBase64Char(ch)) {
                return null;
            }
            b2 = decodeTable[ch];
            ch = result[counter++];
            if (!isBase64Char(ch)) {
                return null;
            }
            b3 = decodeTable[ch];
            ch = result[counter++];
            if (!isBase64Char(ch)) {
                return null;
            }
            b4 = decodeTable[ch];
            datas[offset++] = (byte) ((b1 << 2) | (b2 >> 4));
            datas[offset++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
            datas[offset++] = (byte) (((b3 << 6) | b4));
        }
        // The last quantum may carry padding characters.
        ch = result[counter++];
        if (!isBase64Char(ch)) {
            return null;
        }
        b1 = decodeTable[ch];
        ch = result[counter++];
        if (!isBase64Char(ch)) {
            return null;
        }
        b2 = decodeTable[ch];
        ch = result[counter++];
        char pad = result[counter++];
        if (isBase64Char(ch) && isBase64Char(pad)) {
            b3 = decodeTable[ch];
            b4 = decodeTable[pad];
            datas[offset++] = (byte) ((b1 << 2) | (b2 >> 4));
            datas[offset++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
            datas[offset++] = (byte) ((b3 << 6) | b4);
            return datas;
        } else if (isPadding(ch) && isPadding(pad)) {
            if ((b2 & 0xf) != 0) {
                return null;
            }
            byte[] tmp = new byte[idx * 3 + 1];
            System.arraycopy(datas, 0, tmp, 0, idx * 3);
            tmp[offset] = (byte) ((b1 << 2) | (b2 >> 4));
            return tmp;
        } else if (!isPadding(ch) && isPadding(pad)) {
            if (!isBase64Char(ch)) {
                return null;
            }
            b3 = decodeTable[ch];
            if ((b3 & 0x3) != 0) {
                return null;
            }
            byte[] buf = new byte[idx * 3 + 2];
            System.arraycopy(datas, 0, buf, 0, idx * 3);
            buf[offset] = (byte) ((b1 << 2) | (b2 >> 4));
            buf[offset + 1] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
            return buf;
        }
        return null;
    }

    /*
     * ----- Helper methods -----------------------------------------------
     */

    /**
     * Removes all whitespace characters from the specified character array in place.
     * <p>
     * All occurrences of a space character, a tab character, a new line character or a return character are
     * removed from the array. All other characters remain unchanged.
     * </p>
     *
     * @param data the input and output character data array.
     * @return int - This method returns the new length of the cleaned            array.
     */

    public static int stripWhitespace(char[] data) {
        if (data == null) {
            return 0;
        }
        int msg = data.length;
        int index = 0;
        int offset;
        for (offset = 0; offset < msg; offset++) {
            if (!isWhitespace(data[offset])) {
                data[index++] = data[offset];
            }
        }
        return index;
    }

    /**
     * Checks if the specified character is a whitespace character or not.
     *
     * @param c the input character.
     * @return <b>true</b> if the specified character is a whitespace character,
     * <b>false</b> otherwise.
     */

    public static boolean isWhitespace(char c) {
        return (c == ' ') || (c == '\r') || (c == '\n') || (c == '\t');
    }

    /**
     * Checks if the specified character is a padding character or not.
     *
     * @param c the input character.
     * @return <b>true</b> if the specified character is a padding character,
     * <b>false</b> otherwise.
     */

    public static boolean isPadding(char c) {
        return (c == '=');
    }
}
