/*
 * Holds an offset and a USN, both zero by default. The copy constructor copies both values from
 * another instance, or keeps the zeros when it is given null.
 */
package com.sydalia.oracle.tuner.parserServices.formatter;

public class FormatInfo {
	private int m_offset = 0;
	private int m_USN = 0;
	
	public FormatInfo(FormatInfo formatInfo) {
		this();
		
		if (formatInfo != null) {
			m_offset = formatInfo.getOffset();
			m_USN = formatInfo.getUSN();
		}
	}
	
	public FormatInfo() {
	}
	
	public int getUSN() {
		return m_USN;
	}
	
	public int getOffset() {
		return m_offset;
	}
	
	public void setOffset(int offset) {
		m_offset = offset;
	}
	
	public void setUSN(int USN) {
		m_USN = USN;
	}
}
