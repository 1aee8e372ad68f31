/*
 * Describes one output property of a command: its name, whether it is a file, whether it overrides
 * an existing property, and an optional default value template. Setting the default also stores
 * the ${...} input property names found in it, so the two fields are filled together.
 */
package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.shared.util.StringUtils;

public class OutputPropertyMetaData {
	private String m_propertyName;
	private boolean m_isFile = false;
	private boolean m_overrideExistingProperty = false;
	private String m_templateDefaultValue = null;
	/**
	 * Starts empty, so getInputPropertiesForDefaultValue does not return null before a default is
	 * set.
	 */
	private String[] m_inputPropertiesForDefaultValue = new String[0];
	
	public OutputPropertyMetaData() {
	}
	
	public OutputPropertyMetaData(String outputPropertyName,boolean isFile) {
		m_propertyName = outputPropertyName;
		m_isFile = isFile;
	}

	public String getPropertyName() {
		return m_propertyName;
	}

	public boolean isFile() {
		return m_isFile;
	}

	public boolean getOverrideExistingProperty() {
		return m_overrideExistingProperty;
	}

	public String getTemplateDefaultValue() {
		return m_templateDefaultValue;
	}

	public String[] getInputPropertiesForDefaultValue() {
		return m_inputPropertiesForDefaultValue;
	}
	
	public void setPropertyName(String propertyName) {
		m_propertyName = propertyName;
	}

	public void setIsFile(boolean isFile) {
		m_isFile = isFile;
	}

	/**
	 * Parses placeholders immediately, e.g. "${host}:${port}" stores [host, port], and a null
	 * default gives an empty array; a template with an unclosed "${" throws from
	 * ParamsMetaData.getInputProperties after the template is already stored, leaving the previous
	 * input property list in place.
	 */
	public void setDefaultValue(String defaultValue) {
		m_templateDefaultValue = defaultValue;
		m_inputPropertiesForDefaultValue = ParamsMetaData.getInputProperties(defaultValue);
	}

	public void setOverrideExistingProperty(boolean overrideExistingProperty) {
		m_overrideExistingProperty = overrideExistingProperty;
	}
	
	public String toString() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("name: ").append(m_propertyName).append("\n");
		stringBuffer.append("isFile: ").append(m_isFile).append("\n");
		stringBuffer.append("overrideExisting: ").append(m_overrideExistingProperty).append("\n");
		stringBuffer.append("defaultValue: ").append(m_templateDefaultValue).append("\n");
		String inputPropertiesForDefaultValueStr = StringUtils.getConcatenatedString(m_inputPropertiesForDefaultValue, ",");
		stringBuffer.append("input properties for defaultValue: ").append(inputPropertiesForDefaultValueStr);
		return stringBuffer.toString();
	}
}
