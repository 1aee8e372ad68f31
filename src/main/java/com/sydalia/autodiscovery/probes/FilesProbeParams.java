package com.sydalia.autodiscovery.probes;

import com.sydalia.autodiscovery.shared.util.StringUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ProbeParams implementation for the FilesProbe. The files probe runs a set of file commands on
 * configuration and other files. For each file command, run on file, there are some parameters which are
 * common to all commands:<BR>
 * 1.  The method parameter which represents the file command that the probe should perform.
 * 2.  The file name parameter.<BR>
 * 3.  Some additional parameter, depending on the file command, 
 * for example the getLines command has a filter on lines to read.
 * <BR><BR>
 * <B>File commands</B><BR>
 * 1.  getLines: This file command returns all lines from file, which match some filter.<BR>
 * For this file command, there is an additional parameter, which describes the filter of lines to read, and it's called 'filter'.<BR>
 * 2.  getConfigProperty: This file command searches the file for specific properties and returns their values.
 * a config file is a file with key value lines.<BR>
 * For this file command, there are additional parameters :<BR>
 * - params: the properties to be searched in the file.<BR>
 * - delimiter: a string which represents the delimiter between the param key and value. Optional.<BR>
 * - comment: a string which marks the start of a comment in the file, for example #, for shell files. Optional.<BR>
 * - default values: values to return to the params in case the file does not contain any. Optional.<BR>
 * 3. getFile: Reads the file content.<BR>
 * 4. checkFileExists: checks if file exists or not on system.<BR>
 * 5. getBitsNumber: Get the number of bits from the system.
 * @see com.sydalia.autodiscovery.probes.ProbeParams
 *
 */
public class FilesProbeParams implements ProbeParams {
	
	public static final String GET_LINES_METHOD = "getLines";
	public static final String GET_CONFIG_PROPERTY_METHOD = "getConfigProperty";
	public static final String GET_FILE_METHOD = "getFile";
	public static final String CHECK_FILE_EXISTS_METHOD = "checkFileExists";
	public static final String GET_BITS_NUM_METHOD = "getBitsNumber";
	
	private Map<String, StringBuffer> m_probeSectionParams;
	
	public static final String FILE_NAME = "FILE_NAME";
	private static final String PARAMS = "PARAMS";
	private static final String PARAMS_DEFAULT_VALUES = "PARAMS_DEFAULT_VALUES";
	public static final String FILE_METHOD = "METHOD";
	public static final String LINE_FILTER = "FILTER";
	private static final String DELIMITER = "DELIMITER";
	private static final String COMMENT_CHAR = "COMMENT_CHAR";
	private static final String MAX_LINES_TO_RETURN = "MAX_LINES_TO_RETURN";
	
	public FilesProbeParams() {
		// A LinkedHashMap keeps the sections in the order they were added, and re-adding the same
		// key keeps the earlier position.
		m_probeSectionParams = new LinkedHashMap<String, StringBuffer>();
	}
	
	/**
	 * Add getLines file command entry <BR>
	 * @param fileName
	 * @param filter
	 */
	public void addGetLinesEntry(String fileName, String filter) {
		addGetLinesEntry(fileName, filter, -1, null) ;
	}

	/**
	 * Add getLines file command entry <BR>
	 * @param fileName
	 * @param filter
	 * @param maxLinesToReturn
	 * @param commentChar
	 */
	public void addGetLinesEntry(String fileName, String filter, int maxLinesToReturn, String commentChar) {
		StringBuffer sectionSB = new StringBuffer();
		sectionSB.append("START_SECTION").append("\n");
		sectionSB.append(FILE_NAME).append(" ").append(fileName).append("\n");
		sectionSB.append(FILE_METHOD).append(" ").append(GET_LINES_METHOD).append("\n");
		// The filter is written even when null and then shows up as the text "null", while the
		// lookup key is built from the original value.
		sectionSB.append(LINE_FILTER).append(" ").append(filter).append("\n");
		// -1 means no limit, so no MAX_LINES_TO_RETURN line is written; other values, including 0,
		// are passed through.
		if (maxLinesToReturn != -1)
			sectionSB.append(MAX_LINES_TO_RETURN).append(" ").append(maxLinesToReturn).append("\n");
		if (commentChar != null)
			sectionSB.append(COMMENT_CHAR).append(" ").append(commentChar).append("\n");
		
		sectionSB.append("END_SECTION").append("\n\n");
		// The key must be built the same way FilesProbeResult builds its lookup keys, or the
		// parsed results cannot be found; an entry with the same file and filter replaces the
		// earlier section.
		String sectionKey = FilesProbeResult.getLinesKey(fileName, filter);
		m_probeSectionParams.put(sectionKey, sectionSB);
	}
	
	/**
	 * Add get config property entry.
	 * @param fileName
	 * @param params
	 */
	public void addGetConfigPropertiesEntry(String fileName, String[] params) {
		addGetConfigPropertiesEntry(fileName, params, null, null, null) ;
	}
	
	/**
	 * Add get config property entry.
	 * @param fileName
	 * @param params
	 * @param defaultValues
	 * @param delimiter
	 * @param commentChar
	 */
	public void addGetConfigPropertiesEntry(String fileName, String[] params, String[] defaultValues, String delimiter, String commentChar) {
		StringBuffer sectionSB = new StringBuffer();
		sectionSB.append("START_SECTION").append("\n");
		sectionSB.append(FILE_NAME).append(" ").append(fileName).append("\n");
		sectionSB.append(FILE_METHOD).append(" ").append(GET_CONFIG_PROPERTY_METHOD).append("\n");
		// The params are joined with commas into one key, so a lookup with a single property name
		// only matches when exactly one param was requested.
		String paramsStr = StringUtils.getConcatenatedString(params, ",");
		sectionSB.append(PARAMS).append(" ").append(paramsStr).append("\n");
		if (defaultValues != null) {
			// Default values are joined in the same order as params, and the two arrays are not
			// checked against each other for length.
			String defaultValuesStr = StringUtils.getConcatenatedString(defaultValues, ",");
			sectionSB.append(PARAMS_DEFAULT_VALUES).append(" ").append(defaultValuesStr).append("\n");
		}
		if (delimiter != null)
			sectionSB.append(DELIMITER).append(" ").append(delimiter).append("\n");
		if (commentChar != null)
			sectionSB.append(COMMENT_CHAR).append(" ").append(commentChar).append("\n");
		sectionSB.append("END_SECTION").append("\n\n");
		// The key uses the joined params string, so the same file asked for a different param list
		// gets its own section.
		String sectionKey = FilesProbeResult.getConfigPropertyKey(fileName, paramsStr);
		m_probeSectionParams.put(sectionKey, sectionSB);
	}	
	
	/**
	 * Add get file content entry.
	 * @param fileName
	 */
	public void addGetFileEntry(String fileName) {
		StringBuffer sectionSB = new StringBuffer();
		sectionSB.append("START_SECTION").append("\n");
		sectionSB.append(FILE_NAME).append(" ").append(fileName).append("\n");
		sectionSB.append(FILE_METHOD).append(" ").append(GET_FILE_METHOD).append("\n");
		sectionSB.append("END_SECTION").append("\n\n");
		String sectionKey = FilesProbeResult.getFileKey(fileName);
		m_probeSectionParams.put(sectionKey, sectionSB);
	}
	
	/**
	 * Add entry to check if file exists.
	 * @param fileName
	 */
	public void addCheckFileExistsEntry(String fileName) {
		StringBuffer sectionSB = new StringBuffer();
		sectionSB.append("START_SECTION").append("\n");
		sectionSB.append(FILE_NAME).append(" ").append(fileName).append("\n");
		sectionSB.append(FILE_METHOD).append(" ").append(CHECK_FILE_EXISTS_METHOD).append("\n");
		sectionSB.append("END_SECTION").append("\n\n");
		String sectionKey = FilesProbeResult.getFileExistsKey(fileName);
		m_probeSectionParams.put(sectionKey, sectionSB);
	}
	
	/**
	 * Add entry to get the number of bits from the system in order to distinguish between 32 bit and 64 bit.
	 * The file name is passed to this method; a null file name adds no entry.
	 */
	public void addGetBitsNumberEntry(String fileName) {
		// A null file name is skipped here, while the other add methods write the null as text.
		if (fileName != null) {
			StringBuffer sectionSB = new StringBuffer();
			sectionSB.append("START_SECTION").append("\n");
			sectionSB.append(FILE_NAME).append(" ").append(fileName).append("\n");
			sectionSB.append(FILE_METHOD).append(" ").append(GET_BITS_NUM_METHOD).append("\n");
			sectionSB.append("END_SECTION").append("\n\n");
			String sectionKey = FilesProbeResult.getBitsNumberKey(fileName);
			m_probeSectionParams.put(sectionKey, sectionSB);
		}
	}

	public String toString() {
		StringBuffer totalProbeParams = new StringBuffer();
		// The output is the sections joined in insertion order, each closed by END_SECTION and a
		// blank line.
		Iterator<StringBuffer> sectionsIterator = m_probeSectionParams.values().iterator();
		
		while (sectionsIterator.hasNext()) {
			StringBuffer currSectionSB = sectionsIterator.next();
			totalProbeParams.append(currSectionSB);
		}
		
		return totalProbeParams.toString() ;
	}
	
	public int getNumOfSections() {
		return m_probeSectionParams.size() ;
	}
	
	public boolean isEmpty() {
		return m_probeSectionParams.isEmpty();
	}
	

}
