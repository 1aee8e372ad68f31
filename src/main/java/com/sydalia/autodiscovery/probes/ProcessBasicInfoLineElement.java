package com.sydalia.autodiscovery.probes;

/**
 * process basic info line element. The class is used to retrive a single value of a single element in a line of process basic info probe output.
 */
public class ProcessBasicInfoLineElement {

	
	/********************************* MEMBERS **************************************************************************/
	
	private int m_indexStart;
	
	/**
	 * Index of the delimiter that ends the element, or -1 when the element runs to the end of the
	 * line.
	 */
	private int m_indexEnd;
	
	private String m_line;
	
	private String m_value;
	
	private String m_delimiter;
	
	/********************************** C'TOR ***************************************************************************/
	
	/**
	 * indexed C'tor.
	 * @param start - start(offset) of the element.
	 * @param line - the line of process basic info text.
	 * @param delimiter - the element delimiter.
	 */
	public ProcessBasicInfoLineElement(int start, String line, String delimiter) {
		m_indexStart = start;
		m_line = line;
		m_delimiter = delimiter;
		initMembers();
	}
	
	/********************************* PRIVATE **************************************************************************/
	

	private void initMembers() {
		// Searches from the start offset, so the element is the text up to the next delimiter.
		m_indexEnd = m_line.indexOf(m_delimiter,m_indexStart);
		if(m_indexEnd == -1){
			// Only the last element is trimmed; inner elements keep surrounding spaces.
			m_value = m_line.substring(m_indexStart).trim();
		}
		else{
			m_value = m_line.substring(m_indexStart,m_indexEnd);
		}
	}
	
	/**
	 * @return - gets the end of the element in the line (points to the element delimiter).
	 */
	public int getindexEnd() {
		return m_indexEnd;
	}
	
	/**
	 * @return - gets the value of the element.
	 */
	public String getValue() {
		return m_value;
	}
	
}
