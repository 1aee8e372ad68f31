/*
 * Pairs the input property names that a parameter template refers to with a flag marking the
 * parameter as a collection. ParamsMetaData creates one per parameter, and the flag can be changed
 * later through setIsCollection.
 */
package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.shared.util.StringUtils;

public class ParamMetaData {
	private String[] m_inputProperties;
	private boolean m_isCollection = false;
	
	public ParamMetaData(String[] inputProperties,boolean isCollection) {
		m_inputProperties = inputProperties;
		m_isCollection = isCollection;
	}
	
	/**
	 * Defaults to a non-collection parameter.
	 */
	public ParamMetaData(String[] inputProperties) {
		this(inputProperties, false);
	}
	
	public void setIsCollection(boolean isCollection) {
		m_isCollection = isCollection;
	}
	
	public String[] getInputProperties() {
		return m_inputProperties;
	}
	
	public boolean isCollection() {
		return m_isCollection;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		String inputProperties = StringUtils.getConcatenatedString(m_inputProperties,",");
		sb.append("input properties: ").append(inputProperties);
		sb.append(", is collection: ").append(m_isCollection).append("\n");
		return sb.toString();
	}
}
