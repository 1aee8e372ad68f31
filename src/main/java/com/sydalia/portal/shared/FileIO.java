package com.sydalia.portal.shared;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads text files and reads or replaces a token in them. A token is the text from a start
 * marker up to the first end marker after it.
 */
public class FileIO
{
	private static final String ENCODING = "UTF-8";

	/**
	 * @return the whole content of the file
	 */
	public static String read(String strFilePath) throws IOException
	{
		InputStream in = new FileInputStream(strFilePath);
		try {
			return read(in);
		} finally {
			in.close();
		}
	}

	/**
	 * @return the whole content of the stream, read as UTF-8; the stream is not closed
	 */
	static String read(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, read);
		}
		return new String(bytes.toByteArray(), ENCODING);
	}

	/**
	 * Writes the text as the whole content of the file.
	 */
	private static void write(String strFilePath, String strContent) throws IOException
	{
		OutputStream out = new FileOutputStream(strFilePath);
		try {
			out.write(strContent.getBytes(ENCODING));
		} finally {
			out.close();
		}
	}

	/**
	 * @return the text between the start marker and the first end marker after it, or null if the
	 *         file has no such token
	 */
	public static String extractFileToken(String strFilePath, String strStart, String strEnd) throws IOException
	{
		String strContent = read(strFilePath);
		int intStart = strContent.indexOf(strStart);
		if (intStart == -1) {
			return null;
		}
		intStart += strStart.length();
		int intEnd = strContent.indexOf(strEnd, intStart);
		if (intEnd == -1) {
			return null;
		}
		return strContent.substring(intStart, intEnd);
	}

	/**
	 * Replaces the token, markers included, with the new text. The file is left as it is if it
	 * has no such token.
	 */
	public static void replaceFileToken(String strFilePath, String strStart, String strEnd, String strNew) throws IOException
	{
		String strContent = read(strFilePath);
		int intStart = strContent.indexOf(strStart);
		if (intStart == -1) {
			return;
		}
		int intEnd = strContent.indexOf(strEnd, intStart + strStart.length());
		if (intEnd == -1) {
			return;
		}
		write(strFilePath, strContent.substring(0, intStart) + strNew + strContent.substring(intEnd + strEnd.length()));
	}
}
