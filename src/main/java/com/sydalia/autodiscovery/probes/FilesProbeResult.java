/*
 * Holds the parsed results of the files probe and serves them back by file name. FilesProbeParser
 * calls the package-private add methods, and each builds a key from the requested file name plus
 * the command and its parameter, the same key that the FilesProbeParams add methods use for their
 * sections. Every entry stores both the result text and the actual file the probe read, and each
 * add also records a mapping from the requested name to the actual name. The public getters
 * rebuild the key from the caller's arguments and look it up.
 */
package com.sydalia.autodiscovery.probes;

import com.sydalia.autodiscovery.shared.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * ProbeResult implementation for the FilesProbe. This probe can run few file methods on one or more files, so
 * the FilesProbeResult contains a mapping between each combination of a file method, and it's parameters to each of the files results (if there is any).
 * The key for the mapping is string concatenation in the form of <FILE_NAME>_<FILE_METHOD>_<METHOD_PARAM>, the file name is in wrapped format.
 *
 *
 * @see com.sydalia.autodiscovery.probes.ProbeResult
 * @see com.sydalia.autodiscovery.probes.FilesProbeParser#parseProbeOutput
 */
public class FilesProbeResult implements ProbeResult {
	
	/**
	 * Key is built by one of the static key methods; value pairs the actual file read with the
	 * result text.
	 */
	private Map<String, FileResult> m_filesResults;
	/**
	 * Requested file name to actual file name, both kept in wrapped form.
	 */
	private Map<String, String> m_actualFiles;
	public static final String ORIG_FILE_NAME = "ORIG_FILE_NAME";
	
	
	public FilesProbeResult() {
		m_filesResults = new HashMap<String, FileResult>();
		m_actualFiles = new HashMap<String, String>();
	}
	
	/**
	 * The caller's buffer is cleared first, so on a miss it comes back empty and the method
	 * returns null; on a hit it receives the actual file name.
	 */
	public String getConfigFileProperty(String fileName, String propertyName, StringBuffer actualFileOut) {
		String result = null;
		String key = FilesProbeResult.getConfigPropertyKey(fileName, propertyName);
		FileResult fileResult = m_filesResults.get(key);
		actualFileOut.setLength(0);
		
		if (fileResult != null) {
			actualFileOut.append(fileResult.m_actualFile);
			result = fileResult.m_result;
		}
		
		return result;
	}
		
	public String getLines(String fileName, String linesFilter, StringBuffer actualFileOut) {
		String result = null;
		String key = FilesProbeResult.getLinesKey(fileName, linesFilter);
		FileResult fileResult = m_filesResults.get(key);
		actualFileOut.setLength(0);
		
		if (fileResult != null) {
			actualFileOut.append(fileResult.m_actualFile);
			result = fileResult.m_result;
		}
		
		return result;
	}
	
	public String getFileContent(String fileName, StringBuffer actualFileOut) {
		String result = null;
		String key = FilesProbeResult.getFileKey(fileName);
		FileResult fileResult = m_filesResults.get(key);
		actualFileOut.setLength(0);
		
		if (fileResult != null) {
			actualFileOut.append(fileResult.m_actualFile);
			result = fileResult.m_result;
		}
		
		return result;
	}

	/**
	 * The result is stored as the text of a boolean and parsed back here. A name with no existence
	 * entry has no map value, so reading m_result throws NullPointerException.
	 */
	public boolean fileExists(String fileName) {
		String key = FilesProbeResult.getFileExistsKey(fileName);
		String resultStr = m_filesResults.get(key).m_result;

		return new Boolean(resultStr).booleanValue();
	}
	
	/**
	 * Returns -2 when no bits entry exists for the name, otherwise the stored count parsed back
	 * from text; the initial -1 is replaced in both branches.
	 */
	public int getBitsNumber(String fileName, StringBuffer actualFileOut) {
		String key = FilesProbeResult.getBitsNumberKey(fileName);
		FileResult fileResult = m_filesResults.get(key);
		actualFileOut = new StringBuffer();
		actualFileOut.setLength(0);
		int numOfBits = -1;
		
		if (fileResult == null)
			numOfBits = -2;
		else {
			String resultStr = fileResult.m_result;
			numOfBits = Integer.parseInt(resultStr);
		}

		return numOfBits;
	}
	
	/**
	 * Returns the unwrapped actual name recorded for the requested file.
	 */
	public String getActualFileName(String fileName) {
		// Lookups wrap the file name, matching the wrapped names addFileEntry stores.
		String wrappedFileName = StringUtils.getWrappedString(fileName);
		String wrappedActualFileName = m_actualFiles.get(wrappedFileName);
		return StringUtils.getUnwrappedString(wrappedActualFileName);
	}
	
	/**
	 * Keyed by the original requested name rather than the actual file, so lookups with the name
	 * the caller asked for will match.
	 */
	void addConfigProperties(String actualFileName, String origFileName, String propertyName, String propertyValue) {
		String key = FilesProbeResult.getConfigPropertyKey(origFileName, propertyName);
		addFileEntry(key, propertyValue, actualFileName, origFileName);
	}
	
	void addFileExists(String actualFileName, String origFileName, boolean exists) {
		String key = FilesProbeResult.getFileExistsKey(origFileName);
		addFileEntry(key, String.valueOf(exists), actualFileName, origFileName);
	}
	
	void addLines(String actualFileName, String origFileName, String linesFilter, String lines) {
		String key = FilesProbeResult.getLinesKey(origFileName, linesFilter);
		addFileEntry(key, lines, actualFileName, origFileName);
	}
	
	void addBitsNumber(String actualFileName, String origFileName, int numOfBits) {
		String key = FilesProbeResult.getBitsNumberKey(origFileName);
		addFileEntry(key, String.valueOf(numOfBits), actualFileName, origFileName);
	}
	
	void addFileContent(String actualFileName, String origFileName, String fileContent) {
		String key = FilesProbeResult.getFileKey(origFileName);
		addFileEntry(key, fileContent, actualFileName, origFileName);
	}
	
	/**
	 * A second result for the same key replaces the first, and the actual name mapping is
	 * overwritten by the latest entry for that file.
	 */
	private void addFileEntry(String entryKey, String entryResult, String actualFileName, String origFileName) {
		FileResult fileResult = new FileResult(actualFileName, entryResult);
		m_filesResults.put(entryKey, fileResult);
		m_actualFiles.put(StringUtils.getWrappedString(origFileName), StringUtils.getWrappedString(actualFileName));
	}
		
	/**
	 * For file F and property P the key is wrapped F, then "_getConfigProperty_", then wrapped P;
	 * the other key methods follow the same layout with their own command name.
	 */
	static String getConfigPropertyKey(String fileName, String property) {
		StringBuffer keySB = new StringBuffer();
		fileName = StringUtils.getWrappedString(fileName);
		property = StringUtils.getWrappedString(property);
		
		keySB.append(fileName).append("_").append(FilesProbeParams.GET_CONFIG_PROPERTY_METHOD);
		keySB.append("_").append(property);
		return keySB.toString();
	}
	
	/**
	 * The filter text is part of the key, so the same file read with two filters gives two
	 * separate entries.
	 */
	static String getLinesKey(String fileName, String linesFilter) {
		StringBuffer keySB = new StringBuffer();
		fileName = StringUtils.getWrappedString(fileName);
		linesFilter = StringUtils.getWrappedString(linesFilter);
		keySB.append(fileName).append("_").append(FilesProbeParams.GET_LINES_METHOD);
		keySB.append("_").append(linesFilter);
		
		return keySB.toString();
	}
	
	static String getFileKey(String fileName) {
		StringBuffer keySB = new StringBuffer();
		fileName = StringUtils.getWrappedString(fileName);
		keySB.append(fileName).append("_").append(FilesProbeParams.GET_FILE_METHOD);
		return keySB.toString();
	}
	
	static String getFileExistsKey(String fileName) {
		StringBuffer keySB = new StringBuffer();
		fileName = StringUtils.getWrappedString(fileName);
		keySB.append(fileName).append("_").append(FilesProbeParams.CHECK_FILE_EXISTS_METHOD);
		return keySB.toString();
	}
	
	static String getBitsNumberKey(String fileName) {
		StringBuffer keySB = new StringBuffer();
		fileName = StringUtils.getWrappedString(fileName);
		keySB.append(fileName).append("_").append(FilesProbeParams.GET_BITS_NUM_METHOD);
		return keySB.toString();
	}
	
	public String toString() {
		return m_filesResults.toString();
	}
	
	/**
	 * Pairs the file the probe actually read with the result text stored for one key.
	 */
	private static class FileResult {
		public String m_actualFile;
		public String m_result;
		
		protected FileResult(String actualFile, String result) {
			m_actualFile = actualFile;
			m_result = result;
		}
		
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("actual file: ").append(m_actualFile).append("\n");
			sb.append("result: ").append(m_result);
			return sb.toString();
		}
	}

}
