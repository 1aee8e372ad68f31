/*
 * Parses the text output of the files probe into a FilesProbeResult. parseProbeOutput resets the
 * parser state, then alternates readNextSection, which cuts the next START_SECTION to END_SECTION
 * block out of the output, with parseSection, which reads that block's keyword lines and records
 * one result per file command. The two steps share the input string, the scan position and the
 * current section text through fields, so they depend on init having run first.
 */
package com.sydalia.autodiscovery.probes;

import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.shared.util.logger.Level;

public class FilesProbeParser implements ProbeParser {
	private String m_probeResultStr ;
	/**
	 * Built anew by each parseProbeOutput call; parseSection adds its entries here, and the same
	 * object is returned.
	 */
	private FilesProbeResult m_probeResult ;
	
	private static final String PARAM = "PARAM" ;
	private static final String END_PARAM = "END_PARAM" ;
	private static final String RESULT = "RESULT" ;
	private static final String EXISTS = "EXISTS" ;
	
	//state parsing members
	private int m_currIndexInResult ;
	/**
	 * Text between the current START_SECTION and END_SECTION markers, trimmed; null once no more
	 * complete sections remain.
	 */
	private String m_currSectionStr ;
	
	public FilesProbeParser() {
	}
	
	/**
	 * The params argument is not read; the result depends only on the probe output text.
	 */
	public ProbeResult parseProbeOutput(Object params, String probeOutput) {
		init(probeOutput);
		
		while (readNextSection()) {
			parseSection();
		}
		
		return m_probeResult;
	}
	
	private void init(String probeResult) {
		m_probeResultStr = probeResult;
		m_probeResult = new FilesProbeResult();
		m_currIndexInResult = 0;
		m_currSectionStr = null;
	}
	
	/**
	 * Returns true and loads m_currSectionStr when a START_SECTION has a later END_SECTION;
	 * otherwise it clears the state and returns false, which ends the parse loop.
	 */
	private boolean readNextSection() {
		boolean sectionFound = false;
		int startSectionIndex = m_probeResultStr.indexOf("START_SECTION", m_currIndexInResult);
		
		if (startSectionIndex >= 0) {
			int endSectionIndex = m_probeResultStr.indexOf("END_SECTION", startSectionIndex);
			if (endSectionIndex >= 0) {
				// The scan resumes just past this START_SECTION marker, so the next search finds
				// the following section's marker.
				m_currIndexInResult = startSectionIndex + "START_SECTION".length();
				m_currSectionStr = m_probeResultStr.substring(startSectionIndex + "START_SECTION".length(), endSectionIndex).trim();
				sectionFound = true;
			} else {
				// A START_SECTION with no closing END_SECTION is logged with the whole output, and
				// that trailing section is dropped.
				ADLogger.focalLogger.log(Level.CONFIG, "1005107", new Object[]{m_probeResultStr});
				m_currSectionStr = null;
				m_currIndexInResult = -1;
			}
		} else {
			m_currSectionStr = null;
			m_currIndexInResult = -1;
		}
		
		return sectionFound;
	}
	
	
	/**
	 * Reads one section line by line, then stores a result chosen by the section's METHOD value;
	 * missing keywords leave their values as empty strings.
	 */
	private void parseSection() {
		String[] lines = m_currSectionStr.split("\n");
		String currFileName = "";
		String currOrigFileName = "";
		String currFileMethod = "";
		String currLinesFilter = "";
		String currParamName = "";
		StringBuffer currParamValue = new StringBuffer("");
		boolean readParamValue = false;
		
		for (int i = 0; i < lines.length; i++) {
			String currLine = lines[i].trim();
			
			if (!currLine.equals("")) {
				// END_PARAM is checked before readParamValue so that it closes a value being
				// collected; any other line while collecting, even one starting with a keyword,
				// becomes part of the value.
				if (currLine.startsWith(END_PARAM)) {
					if (currFileMethod.equals(FilesProbeParams.GET_CONFIG_PROPERTY_METHOD))
						m_probeResult.addConfigProperties(currFileName, currOrigFileName, currParamName, currParamValue.toString().trim());
					
					currParamName = "";
					readParamValue = false;
				} else if (readParamValue) {
					currParamValue.append(currLine).append("\n");
				} else if (currLine.startsWith(FilesProbeParams.FILE_NAME)) {
					currFileName = currLine.substring(FilesProbeParams.FILE_NAME.length()).trim();
				} else if (currLine.startsWith(FilesProbeResult.ORIG_FILE_NAME)) {
					currOrigFileName = currLine.substring(FilesProbeResult.ORIG_FILE_NAME.length()).trim();
				} else if (currLine.startsWith(FilesProbeParams.FILE_METHOD)) {
					currFileMethod = currLine.substring(FilesProbeParams.FILE_METHOD.length()).trim();
				} else if (currLine.startsWith(FilesProbeParams.LINE_FILTER)) {
					currLinesFilter = currLine.substring(FilesProbeParams.LINE_FILTER.length()).trim();
				} else if (currLine.startsWith(PARAM)) {
					// A PARAM line starts a new value: the buffer is cleared and the following
					// lines are collected until END_PARAM.
					currParamName = currLine.substring(PARAM.length()).trim();
					currParamValue.setLength(0);
					readParamValue = true;
				} else if (currLine.startsWith(EXISTS)) {
					String currExistsStr = currLine.substring(EXISTS.length()).trim();
					// Only the exact text "1" means the file exists; for example, "EXISTS 0" or
					// "EXISTS yes" gives false.
					boolean currExists = currExistsStr.equals("1"); 
					m_probeResult.addFileExists(currFileName, currOrigFileName, currExists);
				} else if (currLine.startsWith(RESULT) && (currFileMethod.equals(FilesProbeParams.GET_LINES_METHOD) || 
						currFileMethod.equals(FilesProbeParams.GET_BITS_NUM_METHOD) || currFileMethod.equals(FilesProbeParams.GET_FILE_METHOD))) {
					// RESULT has no closing marker here, so collection runs to the end of the
					// section, and the collected text is stored after the loop.
					readParamValue = true;
				}
			}
		}
		
		if (currFileMethod.equals(FilesProbeParams.GET_LINES_METHOD)) {
			m_probeResult.addLines(currFileName, currOrigFileName, currLinesFilter, currParamValue.toString().trim());
		} else if (currFileMethod.equals(FilesProbeParams.GET_BITS_NUM_METHOD)) {
			// A getBitsNumber result that is not a plain integer after trimming throws
			// NumberFormatException.
			m_probeResult.addBitsNumber(currFileName, currOrigFileName, Integer.parseInt(currParamValue.toString().trim()));
		} else if (currFileMethod.equals(FilesProbeParams.GET_FILE_METHOD)) {
			m_probeResult.addFileContent(currFileName, currOrigFileName, currParamValue.toString().trim());
		}
	}
}
