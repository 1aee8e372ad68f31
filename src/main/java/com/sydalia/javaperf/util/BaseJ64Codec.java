package com.sydalia.javaperf.util;

/**
 * Class for encoding int and long values to a text string that can be used in
 * a Java-language identifier.
 */
public class BaseJ64Codec {

    /**
     * Encode an int into a Java identifier. The encoded form can be decoded by
     * the toInt methods.
     *
     * @param anchor
     *            prefix character for encoded values
     * @param i
     *            value to be encoded
     * @return encoded form of i
     */
    public static String toJavaIdentifier(char anchor, int i) {
        // The value is encoded six bits per character, least significant group first, writing from
        // the end of the buffer backwards. For example, 100 becomes group 36 ('A') and then group
        // 1 ('1'), giving anchor+1 followed by "1A".
        int code;
        // An int needs at most ceil(32/6) = 6 digit characters, plus one anchor character, which
        // makes 7.
        char[] enc = new char[7];
        int dec = enc.length;
        int len = 0;

        // The do-while emits at least one digit, so 0 encodes as the anchor followed by "0".
        do {
            code = (i & 63);

            if (code <= (10 - 1)) {
                // 0..9 => 0..9
                enc[--dec] = (char) (48 + (code - 0));
            } else if (code <= (36 - 1)) {
                // 10..35 => a..z
                enc[--dec] = (char) (97 + (code - 10));
            } else if (code <= (62 - 1)) {
                // 36..61 => A..Z
                enc[--dec] = (char) (65 + (code - 36));
            } else if (code == (62)) {
                enc[--dec] = '_';
            } else if (code == (63)) {
                enc[--dec] = '$';
            }

            // The unsigned shift makes negative values end after six digits; a signed shift would
            // loop forever on -1.
            i = i >>> 6;
            len++;
        } while (i != 0);

        // lay down the anchor character
        enc[--dec] = (char) (anchor + (len - 1));

        // The anchor encodes digit count minus one, so callers must keep the range anchor to
        // anchor+5 free of clashes with their other text.
        return new String(enc, dec, enc.length - dec);
    }

    /**
     * Encode an int into the given StringBuffer as a Java identifier. The
     * encoded form can be decoded by the toInt methods.
     *
     * @param anchor
     *            prefix character for encoded values
     * @param i
     *            value to be encoded
     * @param buf
     *            buffer in which encoded text is inserted
     */
    public static void toJavaIdentifier(char anchor, int i, StringBuffer buf) {
        // This is the same encoding as the String form, appended to buf without allocating an
        // intermediate String.
        int code;
        char[] enc = new char[7];
        int dec = enc.length;
        int len = 0;

        do {
            code = (i & 63);

            if (code <= (10 - 1)) {
                // 0..9 => 0..9
                enc[--dec] = (char) (48 + (code - 0));
            } else if (code <= (36 - 1)) {
                // 10..35 => a..z
                enc[--dec] = (char) (97 + (code - 10));
            } else if (code <= (62 - 1)) {
                // 36..61 => A..Z
                enc[--dec] = (char) (65 + (code - 36));
            } else if (code == (62)) {
                enc[--dec] = '_';
            } else if (code == (63)) {
                enc[--dec] = '$';
            }

            i = i >>> 6;
            len++;
        } while (i != 0);

        // lay down the anchor character
        enc[--dec] = (char) (anchor + (len - 1));

        buf.append(enc, dec, enc.length - dec);
    }

    /**
     * Decode an int from a String. This operation is the inverse of
     * toJavaIdentifier.
     *
     * @param anchor
     *            prefix character for encoded values
     * @param buf
     *            String made up of encoded values
     * @return decoded value
     */
    public static int toInt(char anchor, String buf) {
        // A null or one-character string decodes to 0.
        return toInt(anchor, buf, 0, (buf != null) ? buf.length() : 0);
    }

    /**
     * Decode an int from a region of a String. This operation is the inverse of
     * toJavaIdentifier.
     *
     * @param anchor
     *            prefix character for encoded values
     * @param buf
     *            String made up of encoded values
     * @param offset
     *            character offset to the region of the string to be decoded
     * @param len
     *            length of the region of the string to be decoded
     * @return decoded value
     */
    public static int toInt(char anchor, String buf, int offset, int len) {
        if (len > 1 && buf != null) {
            int i = 0;
            // The first character gives the digit count as its distance from the anchor, plus one.
            int decLen = (buf.charAt(offset++) - anchor) + 1;
            char c;

            // The digit count is clamped to the characters actually present, so a short region
            // decodes only the digits it holds instead of reading past it.
            decLen = Math.min(decLen, len - 1);

            for (int j = 1; j <= decLen; j++) {
                c = buf.charAt(offset++);

                // Any character that is not '_', '$', a digit or a lowercase letter is decoded
                // with the uppercase rule and is not rejected. Digits are read most significant
                // first, which mirrors the encoder's reverse writing.
                i = (i << 6) | ((c == '_') ? 62 :
                                (c == '$') ? 63 :
                                (c >= '0' && c <= '9') ? (c - '0') :
                                 (c >= 'a' && c <= 'z') ? (c - 'a' + 10) :
                                  (c - 'A' + 36));
            }

            return i;
        }

        return 0;
    }

    /**
     * Decode an int from a char array. This operation is the inverse of
     * toJavaIdentifier.
     *
     * @param anchor
     *            prefix character for encoded values
     * @param buf
     *            char array made up of encoded values
     * @return decoded value
     */
    public static int toInt(char anchor, char[] buf) {
        return toInt(anchor, buf, 0, (buf != null) ? buf.length : 0);
    }

    /**
     * Decode an int from a region of a char array. This operation is the
     * inverse of toJavaIdentifier.
     *
     * @param anchor
     *            prefix character for encoded values
     * @param buf
     *            char array made up of encoded values
     * @param offset
     *            index of the region of the char array to be decoded
     * @param len
     *            length of the region of the char array to be decoded
     * @return decoded value
     */
    public static int toInt(char anchor, char[] buf, int offset, int len) {
        // A region of length 0 or 1 holds no digits after the anchor, so 0 is returned.
        if (len > 1 && buf != null) {
            int i = 0;
            int decLen = (buf[offset++] - anchor) + 1;
            char c;

            decLen = Math.min(decLen, len - 1);

            // This loop runs decLen times, the same count as the 1-based loop in the String
            // variant.
            for (int j = 0; j < decLen; j++) {
                c = buf[offset++];

                i = (i << 6) | ((c == '_') ? 62 :
                                (c == '$') ? 63 :
                                (c >= '0' && c <= '9') ? (c - '0') :
                                 (c >= 'a' && c <= 'z') ? (c - 'a' + 10) :
                                  (c - 'A' + 36));
            }

            return i;
        }

        return 0;
    }

    /**
     * Encode a long into a Java identifier. The encoded form can be decoded by
     * the toLong methods.
     *
     * @param anchor
     *            prefix character for encoded values
     * @param l
     *            value to be encoded
     * @return encoded form of l
     */
    public static String toJavaIdentifier(char anchor, long l) {
        int code;
        // A long needs at most ceil(64/6) = 11 digits, plus one anchor character, which makes 13.
        char[] enc = new char[13];
        int dec = enc.length;
        int len = 0;

        do {
            code = (int) (l & 63);

            if (code <= (10 - 1)) {
                // 0..9 => 0..9
                enc[--dec] = (char) (48 + (code - 0));
            } else if (code <= (36 - 1)) {
                // 10..35 => a..z
                enc[--dec] = (char) (97 + (code - 10));
            } else if (code <= (62 - 1)) {
                // 36..61 => A..Z
                enc[--dec] = (char) (65 + (code - 36));
            } else if (code == (62)) {
                enc[--dec] = '_';
            } else if (code == (63)) {
                enc[--dec] = '$';
            }

            // The unsigned shift ensures termination for negative longs; -1 takes 11 digits.
            l = l >>> 6;
            len++;
        } while (l != 0);

        // lay down the anchor character
        enc[--dec] = (char) (anchor + (len - 1));

        return new String(enc, dec, enc.length - dec);
    }

    /**
     * Encode a long into the given StringBuffer as a Java identifier. The
     * encoded form can be decoded by the toLong methods.
     *
     * @param anchor
     *            prefix character for encoded values
     * @param l
     *            value to be encoded
     * @param buf
     *            buffer in which encoded text is inserted
     */
    public static void toJavaIdentifier(char anchor, long l, StringBuffer buf) {
        int code;
        char[] enc = new char[13];
        int dec = enc.length;
        int len = 0;

        do {
            code = (int) (l & 63);

            if (code <= (10 - 1)) {
                // 0..9 => 0..9
                enc[--dec] = (char) (48 + (code - 0));
            } else if (code <= (36 - 1)) {
                // 10..35 => a..z
                enc[--dec] = (char) (97 + (code - 10));
            } else if (code <= (62 - 1)) {
                // 36..61 => A..Z
                enc[--dec] = (char) (65 + (code - 36));
            } else if (code == (62)) {
                enc[--dec] = '_';
            } else if (code == (63)) {
                enc[--dec] = '$';
            }

            l = l >>> 6;
            len++;
        } while (l != 0);

        // lay down the anchor character
        enc[--dec] = (char) (anchor + (len - 1));

        buf.append(enc, dec, enc.length - dec);
    }

    /**
     * Decode a long from a String. This operation is the inverse of
     * toJavaIdentifier.
     *
     * @param anchor
     *            prefix character for encoded values
     * @param buf
     *            String made up of encoded values
     * @return decoded value
     */
    public static long toLong(char anchor, String buf) {
        return toLong(anchor, buf, 0, (buf != null) ? buf.length() : 0);
    }

    /**
     * Decode a long from a region of a String. This operation is the inverse of
     * toJavaIdentifier.
     *
     * @param anchor
     *            prefix character for encoded values
     * @param buf
     *            String made up of encoded values
     * @param offset
     *            character offset to the region of the string to be decoded
     * @param len
     *            length of the region of the string to be decoded
     * @return decoded value
     */
    public static long toLong(char anchor, String buf, int offset, int len) {
        if (len > 1 && buf != null) {
            long i = 0;
            // A long uses anchor offsets 0..10, so the anchor range is wider than it is for int
            // values.
            int decLen = (buf.charAt(offset++) - anchor) + 1;
            char c;

            decLen = Math.min(decLen, len - 1);

            for (int j = 1; j <= decLen; j++) {
                c = buf.charAt(offset++);

                // The digit value is widened to long before the OR, and shifting by 6 drops high
                // bits. Feeding more than 11 digits therefore silently loses the oldest ones.
                i = (i << 6) | ((c == '_') ? 62 :
                                (c == '$') ? 63 :
                                (c >= '0' && c <= '9') ? (c - '0') :
                                 (c >= 'a' && c <= 'z') ? (c - 'a' + 10) :
                                  (c - 'A' + 36));
            }

            return i;
        }

        return 0;
    }

    /**
     * Decode a long from a char array. This operation is the inverse of
     * toJavaIdentifier.
     *
     * @param anchor
     *            prefix character for encoded values
     * @param buf
     *            char array made up of encoded values
     * @return decoded value
     */
    public static long toLong(char anchor, char[] buf) {
        return toLong(anchor, buf, 0, (buf != null) ? buf.length : 0);
    }

    /**
     * Decode a long from a region of a char array. This operation is the
     * inverse of toJavaIdentifier.
     *
     * @param anchor
     *            prefix character for encoded values
     * @param buf
     *            char array made up of encoded values
     * @param offset
     *            index of the region of the char array to be decoded
     * @param len
     *            length of the region of the char array to be decoded
     * @return decoded value
     */
    public static long toLong(char anchor, char[] buf, int offset, int len) {
        if (len > 1 && buf != null) {
            long i = 0;
            int decLen = (buf[offset++] - anchor) + 1;
            char c;

            decLen = Math.min(decLen, len - 1);

            for (int j = 0; j < decLen; j++) {
                c = buf[offset++];

                i = (i << 6) | ((c == '_') ? 62 :
                                (c == '$') ? 63 :
                                (c >= '0' && c <= '9') ? (c - '0') :
                                 (c >= 'a' && c <= 'z') ? (c - 'a' + 10) :
                                  (c - 'A' + 36));
            }

            return i;
        }

        return 0;
    }

}
