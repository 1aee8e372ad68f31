package com.sydalia.javaperf.security;

/**
 * Converts between byte arrays and their printable form, two hexadecimal digits per byte, so that
 * encrypted data and digests can be shown on the console and kept in configuration files.
 */
public class ByteTool {
	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray(); //$NON-NLS-1$

	private ByteTool() {
	}

	public static String bytesToString(byte[] data) {
		StringBuffer buffer = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			buffer.append(HEX_DIGITS[(data[i] >> 4) & 0x0f]);
			buffer.append(HEX_DIGITS[data[i] & 0x0f]);
		}
		return buffer.toString();
	} /* end of bytesToString method */

	public static byte[] stringToBytes(String data) {
		String text = data.trim();
		if (text.length() % 2 != 0) {
			throw new IllegalArgumentException("Odd number of hexadecimal digits: " + text); //$NON-NLS-1$
		}
		byte[] bytes = new byte[text.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(text.charAt(2 * i), 16);
			int low = Character.digit(text.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("Not a hexadecimal string: " + text); //$NON-NLS-1$
			}
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	} /* end of stringToBytes method */
} /* end of ByteTool class */
