package com.sydalia.insight.shared;

/**
 * Converts 64-bit values (ids and hash values) to and from their Base64 text form: 11 characters
 * of the alphabet A-Z, a-z, 0-9, '+', '/', each holding 6 bits, the most significant first.
 * For example 0 is "AAAAAAAAAAA" and -1 is "P//////////".
 */
public final class Base64 {

    private static final String ALPHABET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /**
     * 64 bits need 11 characters of 6 bits.
     */
    private static final int ENCODED_LENGTH = 11;

    /**
     * Not instantiable; the class only groups static methods.
     */
    private Base64() {
    }

    /**
     * @param value the value to encode.
     * @return the 11 characters that stand for the value.
     */
    public static String encodeLong(long value) {
        char[] chars = new char[ENCODED_LENGTH];

        for (int i = ENCODED_LENGTH - 1; i >= 0; i--) {
            chars[i] = ALPHABET.charAt((int) (value & 0x3F));
            value >>>= 6;
        }

        return new String(chars);
    }

    /**
     * @param encoded the Base64 text of a value (up to 11 characters; bits above the 64th are
     * dropped).
     * @return the value.
     * @throws NumberFormatException if the text holds a character out of the alphabet.
     */
    public static long decodeLong(String encoded) {
        long value = 0;

        for (int i = 0; i < encoded.length(); i++) {
            int digit = ALPHABET.indexOf(encoded.charAt(i));
            if (digit < 0) {
                throw new NumberFormatException("Invalid Base64 value: " + encoded);
            }
            value = (value << 6) | digit;
        }

        return value;
    }
}
