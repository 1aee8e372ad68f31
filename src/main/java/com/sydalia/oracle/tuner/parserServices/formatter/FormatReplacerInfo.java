/*
 * Pairs a location, given as a FormatInfo, with the token formatter meant to go there, in the form
 * that TokensFormatter.replace accepts. The fields are public and can also be reached through the
 * accessors.
 */
package com.sydalia.oracle.tuner.parserServices.formatter;

public class FormatReplacerInfo {
	public FormatInfo m_extendLocation;
	public TokensFormatter m_extendData;
	
	public FormatReplacerInfo(FormatInfo extendLocation, TokensFormatter extendData) {
		m_extendLocation = extendLocation;
		m_extendData = extendData;
	}
	
	public TokensFormatter getExtendData() {
		return m_extendData;
	} 
	
	public void setExtendData(TokensFormatter extendData) {
		m_extendData = extendData;
	}
	
	public FormatInfo getExtendLocation() {
		return m_extendLocation;
	}
	
	public void setExtendLocation(FormatInfo extendLocation) {
		m_extendLocation = extendLocation;
	}
}
