package com.sydalia.shared.util.string;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.security.SecureRandom;
import java.util.Locale;

/**
 * Wraps a string with the helpers the product needs on top of java.lang.String: literal
 * (non regular expression) replacing, null safe checks, hex translation, UTF-8 streams and
 * files. The static helpers work on plain strings and byte arrays.
 */
public class EnhancedString
{
	private static final String HEX_DIGITS = "0123456789ABCDEF";
	private static final String RANDOM_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final char DEFAULT_REPLACE_CHAR = '?';

	private String m_string;

	public EnhancedString(String string)
	{
		m_string = string;
	}

	public String toString()
	{
		return m_string;
	}

	//**************************************************************************
	//* static helpers
	//**************************************************************************

	/**
	 * Lower case that does not depend on the default locale. Null gives null.
	 */
	public static String lower(String string)
	{
		if (string == null)
			return null;
		return string.toLowerCase(Locale.ENGLISH);
	}

	/**
	 * Upper case that does not depend on the default locale. Null gives null.
	 */
	public static String upper(String string)
	{
		if (string == null)
			return null;
		return string.toUpperCase(Locale.ENGLISH);
	}

	/**
	 * The UTF-8 bytes of the string.
	 */
	public static byte[] getBytes(String string) throws PssInternalException
	{
		try
		{
			return string.getBytes(StringUtil.ENCODING);
		}
		catch (Exception e)
		{
			throw new InfraException(e, "error translating string to bytes");
		}
	}

	/**
	 * The string held in UTF-8 bytes.
	 */
	public static String fromBytes(byte[] buffer) throws PssInternalException
	{
		return fromBytes(buffer, 0, buffer.length);
	}

	/**
	 * The string held in 'length' UTF-8 bytes starting at 'offset'.
	 */
	public static String fromBytes(byte[] buffer, int offset, int length) throws PssInternalException
	{
		try
		{
			return new String(buffer, offset, length, StringUtil.ENCODING);
		}
		catch (Exception e)
		{
			throw new InfraException(e, "error translating bytes to string");
		}
	}

	/**
	 * Translates bytes to hex text, two upper case hex digits per byte.
	 */
	public static String fromHexBytes(byte[] buffer) throws PssInternalException
	{
		StringBuilder result = new StringBuilder(buffer.length * 2);
		for (int i = 0; i < buffer.length; i++)
		{
			result.append(HEX_DIGITS.charAt((buffer[i] >> 4) & 0x0F));
			result.append(HEX_DIGITS.charAt(buffer[i] & 0x0F));
		}
		return result.toString();
	}

	/**
	 * Translates hex text made by {@link #toHexString()} back to the original string.
	 */
	public static String fromHexString(String hex) throws PssInternalException
	{
		return fromBytes(new EnhancedString(hex).toHexBytes());
	}

	/**
	 * The value's text padded with blanks up to 'length' characters; blanks are added after the
	 * text when alignLeft is true, before it otherwise. Longer text is returned whole.
	 */
	public static String getPadded(Object value, int length, boolean alignLeft)
	{
		String text = String.valueOf(value);
		if (text.length() >= length)
			return text;
		StringBuilder padding = new StringBuilder(length - text.length());
		for (int i = text.length(); i < length; i++)
			padding.append(' ');
		return alignLeft ? text + padding : padding + text;
	}

	/**
	 * A random string of English letters and digits, e.g. for generated passwords.
	 */
	public static String getRandomString(int length)
	{
		SecureRandom random = new SecureRandom();
		StringBuilder result = new StringBuilder(length);
		for (int i = 0; i < length; i++)
			result.append(RANDOM_CHARACTERS.charAt(random.nextInt(RANDOM_CHARACTERS.length())));
		return result.toString();
	}

	//**************************************************************************
	//* checks
	//**************************************************************************

	/**
	 * True for null, empty or blank text.
	 */
	public boolean isEmptyOrNull()
	{
		return (m_string == null) || (m_string.trim().length() == 0);
	}

	/**
	 * equals that also handles null values: two nulls are equal, a single null is never equal.
	 */
	public boolean equalsIgnoreNull(String other)
	{
		if (m_string == null)
			return other == null;
		return m_string.equals(other);
	}

	/**
	 * True for non-empty text made of the digits 0-9 alone.
	 */
	public boolean isDigits()
	{
		if ((m_string == null) || (m_string.length() == 0))
			return false;
		for (int i = 0; i < m_string.length(); i++)
		{
			char c = m_string.charAt(i);
			if (c < '0' || c > '9')
				return false;
		}
		return true;
	}

	/**
	 * True when every character is an English letter, a digit or one of additionalCharacters
	 * (which may be null).
	 */
	public boolean isEnglishAlphaNumeric(String additionalCharacters)
	{
		for (int i = 0; i < m_string.length(); i++)
		{
			char c = m_string.charAt(i);
			if (StringUtil.isAlphaNumeric(c))
				continue;
			if ((additionalCharacters != null) && (additionalCharacters.indexOf(c) != -1))
				continue;
			return false;
		}
		return true;
	}

	/**
	 * The number of non-overlapping occurrences of 'find'.
	 */
	public int count(String find)
	{
		int count = 0;
		int index = m_string.indexOf(find);
		while (index != -1)
		{
			count++;
			index = m_string.indexOf(find, index + find.length());
		}
		return count;
	}

	//**************************************************************************
	//* replacing
	//**************************************************************************

	/**
	 * Replaces every occurrence of 'find' with 'replace'. Both are taken literally (not as
	 * regular expressions). The held string is not changed.
	 */
	public String replaceAll(String find, String replace)
	{
		return replaceAll(m_string, find, replace, false);
	}

	/**
	 * As {@link #replaceAll(String, String)}, matching 'find' regardless of case.
	 */
	public String replaceAllIgnoreCase(String find, String replace)
	{
		return replaceAll(m_string, find, replace, true);
	}

	private static String replaceAll(String text, String find, String replace, boolean ignoreCase)
	{
		if ((text == null) || (find == null) || (find.length() == 0))
			return text;
		StringBuilder result = new StringBuilder(text.length());
		int start = 0;
		int index = 0;
		while (index <= text.length() - find.length())
		{
			if (text.regionMatches(ignoreCase, index, find, 0, find.length()))
			{
				result.append(text, start, index);
				result.append(replace);
				index += find.length();
				start = index;
			}
			else
				index++;
		}
		if (start == 0)
			return text;
		result.append(text, start, text.length());
		return result.toString();
	}

	/**
	 * Replaces the characters that are not legal in UTF-8 XML character data (control
	 * characters, unpaired surrogates, U+FFFE and U+FFFF) with '?'. The held string is replaced
	 * too, so toString() gives the result afterwards.
	 */
	public String replaceUtf8IllegalChars()
	{
		return replaceUtf8IllegalChars(DEFAULT_REPLACE_CHAR);
	}

	/**
	 * As {@link #replaceUtf8IllegalChars()}, with the given replacement character.
	 */
	public String replaceUtf8IllegalChars(char replaceChar)
	{
		if (m_string == null)
			return null;
		char[] chars = m_string.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			char c = chars[i];
			if (Character.isHighSurrogate(c) && (i + 1 < chars.length) && Character.isLowSurrogate(chars[i + 1]))
			{
				i++;	// a legal pair
				continue;
			}
			boolean legal = (c == 0x9) || (c == 0xA) || (c == 0xD) ||
				((c >= 0x20) && (c <= 0xD7FF)) || ((c >= 0xE000) && (c <= 0xFFFD));
			if (!legal)
				chars[i] = replaceChar;
		}
		m_string = new String(chars);
		return m_string;
	}

	/**
	 * Prefixes every line with 'prefix'; each line of the result ends with a line feed.
	 */
	public String appendLinesPrefix(String prefix) throws PssInternalException
	{
		try
		{
			StringBuilder result = new StringBuilder();
			LineNumberReader reader = getLineNumberReader();
			String line;
			while ((line = reader.readLine()) != null)
				result.append(prefix).append(line).append("\n");
			return result.toString();
		}
		catch (PssInternalException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new InfraException(e, "error adding lines prefix");
		}
	}

	//**************************************************************************
	//* bytes and hex
	//**************************************************************************

	/**
	 * The UTF-8 bytes of the held string.
	 */
	public byte[] getBytes() throws PssInternalException
	{
		return getBytes(m_string);
	}

	/**
	 * The held string's UTF-8 bytes as hex text (see {@link #fromHexString(String)}).
	 */
	public String toHexString() throws PssInternalException
	{
		return fromHexBytes(getBytes());
	}

	/**
	 * Translates the held hex text (two hex digits per byte, either case) to bytes.
	 */
	public byte[] toHexBytes() throws PssInternalException
	{
		if ((m_string == null) || (m_string.length() % 2 != 0))
			throw new InfraException(null, "invalid hex string");
		byte[] result = new byte[m_string.length() / 2];
		for (int i = 0; i < result.length; i++)
		{
			int high = Character.digit(m_string.charAt(2 * i), 16);
			int low = Character.digit(m_string.charAt(2 * i + 1), 16);
			if (high == -1 || low == -1)
				throw new InfraException(null, "invalid hex string");
			result[i] = (byte)((high << 4) | low);
		}
		return result;
	}

	//**************************************************************************
	//* streams and files
	//**************************************************************************

	/**
	 * A stream of the held string's UTF-8 bytes.
	 */
	public InputStream getInputStream() throws PssInternalException
	{
		return new ByteArrayInputStream(getBytes());
	}

	/**
	 * Same as {@link #getInputStream()}.
	 */
	public InputStream toInputStream() throws PssInternalException
	{
		return getInputStream();
	}

	/**
	 * A reader over the lines of the held string.
	 */
	public LineNumberReader getLineNumberReader() throws PssInternalException
	{
		return new LineNumberReader(new StringReader(m_string));
	}

	/**
	 * Writes the held string's UTF-8 bytes to the stream (the stream is left open).
	 */
	public void write(OutputStream output) throws PssInternalException
	{
		try
		{
			output.write(getBytes());
		}
		catch (PssInternalException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new InfraException(e, "error writing string to stream");
		}
	}

	/**
	 * Writes the held string to the file in UTF-8, replacing its content.
	 */
	public void saveToFile(String path) throws PssInternalException
	{
		saveToFile(path, false);
	}

	/**
	 * Writes the held string to the file in UTF-8, appending when 'append' is true. The parent
	 * folders are not created.
	 */
	public void saveToFile(String path, boolean append) throws PssInternalException
	{
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(path, append);
			out.write(getBytes());
			out.close();
			out = null;
		}
		catch (PssInternalException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new InfraException(e, "error saving data to file (" + path + ")");
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}
}
