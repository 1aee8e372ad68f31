package com.sydalia.db.shared;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This class holds the language and related encoding
 */
public final class PssLanguageEncoding
{
	public static final String ORACLE_DB = "oracle";
	public static final String DB2_DB = "db2";

	// This class holds all database languages names with encoding name per database type/s
	private static Hashtable<String, PssDBLanguageEncoding> m_dbEncodings = null;

	/**
	 * Implement singleton pattern as private
	 * <p/>
	 * Creates the cache of encodings mapped by database type
	 **/
	private PssLanguageEncoding() {
		// Assigns the static cache from the instance constructor; the static initializer runs it
		// exactly once.
		m_dbEncodings = new Hashtable<String, PssDBLanguageEncoding>(2);
	}

	/**
	 * Implement singleton pattern as private
	 */
	private static PssLanguageEncoding s_languageEncoding = null;

	static
	{
		s_languageEncoding = new PssLanguageEncoding();
	}

	/**
	 * Return language encoding name object per database type
	 */
	private static PssDBLanguageEncoding getSpecificDBEncoding(String dbType) {
		PssDBLanguageEncoding dbEncoding = m_dbEncodings.get(dbType);
		if (dbEncoding == null) {
			dbEncoding = s_languageEncoding.new PssDBLanguageEncoding(dbType);
			m_dbEncodings.put(dbType, dbEncoding);
		}
		return dbEncoding;
	}

	/**
	 * Return the language encoding name
	 */
	public static String getEncoding(String dbType, String language) {
		PssDBLanguageEncoding dbEncoding = getSpecificDBEncoding(dbType);
		if (dbEncoding.getEncodingHashtable().containsKey(language)) {
			return dbEncoding.getEncodingHashtable().get(language);
		}
		else {
			return PssDBLanguageEncoding.DEFAULT_ENCODING;
		}
	}

	/**
	 * Return the prepare language encoding name
	 */
	public static String getPrepareEncoding(String dbType, String language) {
		PssDBLanguageEncoding dbEncoding = getSpecificDBEncoding(dbType);
		if (dbEncoding.getPrepareEncodingHashtable().containsKey(language)) {
			return dbEncoding.getPrepareEncodingHashtable().get(language);
		}
		else {
			return PssDBLanguageEncoding.DEFAULT_ENCODING;
		}
	}

	/**
	 * Return the tuner language encoding name
	 */
	public static String getTunerEncoding(String dbType, String language) {
		PssDBLanguageEncoding dbEncoding = getSpecificDBEncoding(dbType);
		if (dbEncoding.getTunerEncodingHashtable().containsKey(language)) {
			return dbEncoding.getTunerEncodingHashtable().get(language);
		}
		else {
			return PssDBLanguageEncoding.DEFAULT_ENCODING;
		}
	}

	/**
	 * Return the double bytes encoding name for the specific language
	 */
	public static String getDoubleBytes(String dbType, String language) {
		PssDBLanguageEncoding dbEncoding = getSpecificDBEncoding(dbType);
		if (dbEncoding.getDoubleBytesHashtable().containsKey(language)) {
			return dbEncoding.getDoubleBytesHashtable().get(language);
		}
		else {
			return PssDBLanguageEncoding.NO_DOUBLE_BYTES;
		}
	}

	/**
	 * Validate that the encoding is valid
	 */
	public static void validateEncodingName(String encoding) {
		// Tests the name by encoding the string itself; an unsupported name is rethrown as a
		// runtime exception.
		try
		{
			encoding.getBytes(encoding);
		}
		catch (java.io.UnsupportedEncodingException uee)
		{
			throw new PssInspectRunTimeException("PssLanguageEncoding:validateEncodingName - Illegal encoding name, encoding=" + encoding, uee);
		}
	}

	/**
	 * Return true if the database supports the language
	 */
	public static boolean isKnownLanguage(String dbType, String language) {
		PssDBLanguageEncoding dbEncoding = getSpecificDBEncoding(dbType);
		return dbEncoding.getEncodingHashtable().containsKey(language);
	}

	/**
	 * Return default encoding
	 */
	public static String getDefualtEncoding(String dbType) {
		return PssDBLanguageEncoding.DEFAULT_ENCODING;

	}

	/**
	 * This class holds language names with all related encoding
	 */
	private class PssDBLanguageEncoding
	{
		public static final String DEFAULT_ENCODING = "US-ASCII";
		public static final String NO_DOUBLE_BYTES = "NO";

		private final String m_pathSep = System.getProperty("file.separator");
		private String m_dbType = null;
		private final Hashtable<String, String> m_encodingHashtable = new Hashtable<String, String>(10);
		private final Hashtable<String, String> m_doubleBytesHashtable = new Hashtable<String, String>(10);
		private final Hashtable<String, String> m_tunerEncodingHashtable = new Hashtable<String, String>(10);
		private final Hashtable<String, String> m_prepareEncodingHashtable = new Hashtable<String, String>(10);

		/**
		 * Load encoding from file <fn>encoding.txt</fn> into memory
		 */
		public PssDBLanguageEncoding(String dbType) {
			m_dbType = dbType;
			String encodingFileName = "." + m_pathSep + "products" + m_pathSep + m_dbType + m_pathSep + "conf" + m_pathSep + "encoding.txt";
			try
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(encodingFileName)));
				String currentLine = null;
				while ((currentLine = reader.readLine()) != null)
				{
					if (!currentLine.startsWith("#"))
					{
						StringTokenizer tokens = new StringTokenizer(currentLine, ",");
						if (tokens.countTokens() == 5)
						{
							String language = tokens.nextToken();
							String encoding = tokens.nextToken();
							String prepareEncoding = tokens.nextToken();
							String tunerEncoding = tokens.nextToken();
							String doubleBytes = tokens.nextToken();

							// A repeated language replaces the earlier line's values.
							m_encodingHashtable.put(language, encoding);
							m_prepareEncodingHashtable.put(language, prepareEncoding);
							m_tunerEncodingHashtable.put(language, tunerEncoding);
							m_doubleBytesHashtable.put(language, doubleBytes);
						}
					}
				}
				reader.close();
			}
			catch (java.io.FileNotFoundException fnfe)
			{
				// a missing encoding file leaves the tables empty
			}
			catch (java.io.IOException ioe)
			{
				throw new PssInspectRunTimeException("PssLanguageEncoding:PssLanguageEncoding - Cant read the precise.init file " + encodingFileName, ioe);
			}
		}

		public Hashtable<String, String> getEncodingHashtable() {
			return m_encodingHashtable;
		}

		public Hashtable<String, String> getDoubleBytesHashtable() {
			return m_doubleBytesHashtable;
		}

		public Hashtable<String, String> getTunerEncodingHashtable() {
			return m_tunerEncodingHashtable;
		}

		public Hashtable<String, String> getPrepareEncodingHashtable() {
			return m_prepareEncodingHashtable;
		}
	}
}
