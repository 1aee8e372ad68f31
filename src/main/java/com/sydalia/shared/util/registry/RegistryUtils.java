/*
 * Stores arbitrary registry names in XML-valid form and provides locked file helpers for registry
 * files. convertToValidXMLElementName swaps each disallowed character for its decimal character
 * code placed between START_CONVERSION_MARK and END_CONVERSION_MARK, and
 * convertToRealXMLElementName reverses that. convertToValidRegistryPath applies the same escaping
 * to each segment between slashes. The write, read and delete helpers synchronize on the given
 * SafeFile and hold its lock only for the I/O, releasing it in a finally block and rethrowing any
 * failure.
 */
package com.sydalia.shared.util.registry;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.locking.LockingEngine;
import com.sydalia.shared.util.locking.SafeFile;
import com.sydalia.shared.util.string.StringUtil;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;

public class RegistryUtils {

	final static String DIGITS = "0123456789";
	/**
	 * Digits, '-' and '.' are valid inside a name but are escaped when they come first.
	 */
	public final static String INVALID_AS_FIRST_CHARACTER = DIGITS + "-.";
	final static String LOWERCASE_ALPHABET = "abcdefghijklmnopqrstuvwxyz";
	final static String UPPERCASE_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	final static String VALID_XML_ELEMENT_NAME_CHARACTERS = LOWERCASE_ALPHABET + UPPERCASE_ALPHABET + DIGITS + "-._";
	final static String START_CONVERSION_MARK = "_-";
	final static String END_CONVERSION_MARK = "-_";
	public final static String REAL_NAME_ATTRIBUTE = "real-name";

	/**
	 * Method to delete a File or a directory and all of it's content
	 * 
	 * @param dir
	 *            - the file or directory to delete.
	 * @exception PssInternalException
	 *                is thrown if the directory could not be deleted.
	 */

	public static boolean directoryDeleter(File dir) throws PssInternalException {

		// listFiles gives null for a plain file or a path it cannot list, so this branch deletes
		// dir itself. A plain file is deleted through its LockingEngine SafeFile so the delete
		// happens under that file's lock.
		File[] ChildrenFileList = dir.listFiles();
		if (ChildrenFileList == null) { // if its file than delete this file
			try {

				if (dir.isFile()) {
					String Filename = dir.getAbsolutePath();
					return deleteFile(LockingEngine.get(Filename));
				} else if (!dir.delete()) { // delete this directory
					throw new InfraException(null, "Cannot delete directory/file . Path is " + dir.getAbsolutePath());
				}
			} catch (Exception e) {
				return false;
			}

			dir = null;
			return true;
		}

		// remove all files/dir in that dir
		int numOfChildren = ChildrenFileList.length;
		if (numOfChildren != 0)
			for (int i = 0; i < numOfChildren; i++) {
				try {
					// A child that returns false does not stop the loop; only an InfraException
					// thrown by a child ends it with false.
					directoryDeleter(ChildrenFileList[i]);
				} catch (InfraException e) { // delete failed

					return false;
				}
			}

		if (dir.isFile()) {
			String Filename = dir.getAbsolutePath();
			try {
				return deleteFile(LockingEngine.get(Filename));
			} catch (Exception e) {
				return false;
			}
		} else if (dir.delete()) {
			dir = null;
			return true;
		} else
			throw new InfraException(null, "Error in directoryDeleter : can't delete file/directory .");
	} // end of directoryDeleter

	public static void writeFile(SafeFile file, Element rootElement, boolean emptyOutputer) throws Exception {
		// The unLock in finally runs even when printing fails, so the lock is never left held by
		// an exception.
		synchronized (file) {
			file.lock();
			try {
				FileOutputStream fos = new FileOutputStream(file);
				new XmlPrinter(rootElement).print(fos);
				fos.flush();
				fos.close();
			} catch (Exception ex) {
				throw ex;
			} finally {
				file.unLock();
			}
		}

	}

	/**
	 * delete file.
	 */
	protected static boolean deleteFile(SafeFile file) throws Exception {
		synchronized (file) {
			file.lock();
			try {
				return file.delete();
			} catch (Exception ex) {
				throw ex;
			} finally {
				file.unLock();
			}
		}
	}

	/**
	 * read File.
	 */
	protected static Document readFile(SafeFile file) throws Exception {
		synchronized (file) {
			file.lock();
			try {
				return (new XmlBuilder(file.getAbsolutePath())).getDocument();
			} catch (Exception ex) {
				throw ex;
			} finally {
				file.unLock();
			}
		}
	}

	/**
	 * delete the content of the Directory which send as parameter.
	 */
	public static void deleteDirContent(File Dir) throws PssInternalException {
		File files2Delete[] = null;

		// Only direct children are removed, so a non-empty subdirectory makes delete return false
		// and raises InfraException.
		files2Delete = Dir.listFiles();
		int numOfFiles2Delete = files2Delete.length;

		for (int i = 0; i < numOfFiles2Delete; i++) {
			if (!(files2Delete[i].delete()))
				throw new InfraException(null, "Recovery Error: fail to delete old registry temporary file !!");
		}
	}

	/**
	 * determines if a name is converted
	 */
	public static boolean isElementNameconverted(String name) {
		// Only the first occurrence of each mark is compared, so "a-_b_-c" gives false because its
		// end mark comes before its start mark.
		int startOfConversionOffset = name.indexOf(START_CONVERSION_MARK);
		int endOfConversionOffset = name.indexOf(END_CONVERSION_MARK);

		if (startOfConversionOffset != -1 && endOfConversionOffset != -1 && startOfConversionOffset < endOfConversionOffset) {
			return true;
		}

		return false;
	}

	public static String convertToValidXMLElementName(String name) {
		return convertToValidXMLElementName(name, false);
	}

	public static String convertToValidXMLElementName(String name, boolean oldVersion) {

		int offset = 0;

		if (oldVersion) {
			name = removeUnderscore(name);
		}
		while (offset < name.length()) {
			char currentChar = name.charAt(offset);

			// Example: "1a" has '1' at offset 0, whose code is 49, so the name becomes "_-49-_a".
			if ((VALID_XML_ELEMENT_NAME_CHARACTERS.indexOf(currentChar) == -1)
					|| (offset == 0 && INVALID_AS_FIRST_CHARACTER.indexOf(name.charAt(0)) != -1)) {
				String convertedRepresentation = convertInvalidCharacter(name.charAt(offset));
				String suffix = null;
				if (name.length() > offset + 1) {
					suffix = name.substring(offset + 1);
				}
				name = name.substring(0, offset) + START_CONVERSION_MARK + convertedRepresentation + END_CONVERSION_MARK;
				if (suffix != null) {
					name += suffix;
				}
				// The offset jumps past the inserted text, so the escaped digits and marks are
				// never rescanned. In the "1a" example the offset goes from 0 to 6, which lands on
				// 'a'.
				offset = offset + START_CONVERSION_MARK.length() + convertedRepresentation.length() + END_CONVERSION_MARK.length();
			} else {
				offset++;
			}
		}

		return name;
	}

	/**
	 * Uses the UTF-16 char value in decimal, so ' ' gives "32" and '/' gives "47".
	 */
	private static String convertInvalidCharacter(char characterToConvert) {
		int numericalRepresentation = characterToConvert;
		Integer integerConverter = new Integer(numericalRepresentation);
		String numericalRepresentationAsString = integerConverter.toString();

		return numericalRepresentationAsString;
	}

	public static String convertToRealXMLElementName(String name) {
		int startOfConversionOffset = name.indexOf(START_CONVERSION_MARK);
		int endOfConversionOffset = name.indexOf(END_CONVERSION_MARK);

		// Each pass replaces the first marked pair and then searches again from the start.
		// Example: "a_-32-_b" becomes "a b" in one pass, and the loop ends when no start mark
		// precedes an end mark.
		while (startOfConversionOffset != -1 && endOfConversionOffset != -1 && startOfConversionOffset < endOfConversionOffset) {
			String convertedValue = name.substring(startOfConversionOffset + START_CONVERSION_MARK.length(), endOfConversionOffset);
			char originalCharacter = restoreToOriginalCharacter(convertedValue);
			String suffix = null;
			if (name.length() > endOfConversionOffset + END_CONVERSION_MARK.length()) {
				suffix = name.substring(endOfConversionOffset + END_CONVERSION_MARK.length());
			}
			name = name.substring(0, startOfConversionOffset) + originalCharacter;
			if (suffix != null) {
				name += suffix;
			}
			startOfConversionOffset = name.indexOf(START_CONVERSION_MARK);
			endOfConversionOffset = name.indexOf(END_CONVERSION_MARK);
		}

		return name;
	}

	private static char restoreToOriginalCharacter(String conversion) {
		// Text between the marks that is not a decimal integer makes new Integer throw
		// NumberFormatException.
		Integer integerConverter = new Integer(conversion);
		int integerValue = integerConverter.intValue();

		// The cast keeps only the low 16 bits, which matches the char code written by
		// convertInvalidCharacter.
		char originalCharacter = (char) integerValue;

		return originalCharacter;
	}

	public static String convertToValidRegistryPath(String registryPath) {
		return convertToValidRegistryPath(registryPath, false);
	}

	public static String convertToValidRegistryPath(String registryPath, boolean oldVersion) {
		String delimiters = "/";
		// With returnDelims true each '/' comes back as its own token and is copied unchanged.
		// Example: "/a b/1x" becomes "/a_-32-_b/_-49-_x".
		StringTokenizer tokenizer = new StringTokenizer(registryPath, delimiters, true);

		String validPath = "";
		while (tokenizer.hasMoreTokens()) {
			String currentToken = tokenizer.nextToken();
			if (currentToken.length() == 1 && (delimiters.indexOf(currentToken) != -1)) {
				validPath += currentToken;
			} else {
				validPath += convertToValidXMLElementName(currentToken, oldVersion);
			}
		}

		return validPath;
	}

	public static String removeUnderscore(String name) {
		// With oldVersion, this runs before escaping, so "__1a" first becomes "1a" and then
		// "_-49-_a".
		if (name.startsWith("__") && name.length() > 2 && StringUtil.startsWithNumber(name.substring(2))) {
			return name.substring(2);
		}
		return name;
	}

	public static String addUnderscore(String name) {
		// The "__" prefix added here is the one removeUnderscore strips; the check uses
		// StringUtil.startsWithNumber.
		if (StringUtil.startsWithNumber(name)) {
			return "__" + name;
		}
		return name;
	}

	public static String getRegistryFileName(String name) {
		// Same rule as addUnderscore, except that a null name is returned as null instead of being
		// passed on.
		if (name == null) {
			return name;
		}
		if (StringUtil.startsWithNumber(name)) {
			return "__" + name;
		}
		return name;
	}

}
