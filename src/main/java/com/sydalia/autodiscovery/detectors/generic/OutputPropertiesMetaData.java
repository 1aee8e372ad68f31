/*
 * Holds a command's description of its output properties, one OutputPropertyMetaData per position.
 * Metadata arrives either as comma-separated attribute values, where the n-th item of every
 * attribute describes the n-th output property, or as whole objects appended one at a time. The
 * first attribute call fixes the number of properties, and every later one must list the same
 * count. Lookups go by property name, and hasDefaultOutput reports whether any property carries a
 * default template.
 */
package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.shared.util.StringUtils;

public class OutputPropertiesMetaData {
	public static final String OUT_PROPERTY = "outProperty";
	public static final String OUT_IS_FILE = "outIsFile";
	public static final String OUT_DEFAULT_VALUE = "outDefaultValue";
	public static final String OVERRIDE_PROPERTY = "overrideProperty";
	/**
	 * The attribute names accepted by the string form of addMetaData.
	 */
	public static final String[] OUTPUT_PROPERTIES_NAMES = new String[]{OUT_PROPERTY,OVERRIDE_PROPERTY,OUT_IS_FILE,OUT_DEFAULT_VALUE};
	
	/**
	 * Exposed through getEnableEmptyOutputProperties; this class only stores it.
	 */
	private boolean m_enableEmptyOutputProperties = false;
	private OutputPropertyMetaData[] m_outputPropertiesMetaData = new OutputPropertyMetaData[0];
		
	protected void setEnableEmptyOutputProperties(boolean enableEmptyOutputProperties) {
		m_enableEmptyOutputProperties = enableEmptyOutputProperties;
	}
	
	public boolean getEnableEmptyOutputProperties() {
		return m_enableEmptyOutputProperties;
	}
	
	public OutputPropertyMetaData[] getMetaData() {
		return m_outputPropertiesMetaData;
	}
	
	/**
	 * Linear search returning the first entry whose name equals propertyName, or null when none
	 * matches.
	 */
	public OutputPropertyMetaData getMetaData(String propertyName) {
		OutputPropertyMetaData result = null;
		for(int i = 0; i < m_outputPropertiesMetaData.length; i++) {
			String currPropertyName = m_outputPropertiesMetaData[i].getPropertyName();
			if(currPropertyName.equals(propertyName)) {
				result = m_outputPropertiesMetaData[i];
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Example: outProperty "host,port" creates two entries named host and port; a later outIsFile
	 * "true,false" sets isFile on them, while outIsFile "true" would throw because one value does
	 * not match two properties.
	 */
	public void addMetaData(String outputAttribute,String attributeValue) {
		String[] attributeValues = StringUtils.stringToArray(attributeValue, ",");
		if(m_outputPropertiesMetaData.length == 0) {
			initOutputPropertiesMetaDataArray(attributeValues.length);
		} else if(m_outputPropertiesMetaData.length != attributeValues.length) {
			throw new GenericDetectorRuntimeException(GenericDetectorRuntimeException.INVALID_COMMAND_META_DATA, "Failed to add metadata of attribute " + outputAttribute + " with value: " + attributeValue);
		}
		
		//actually add string value per output property 
		for(int i = 0; i < attributeValues.length; i++) {
			if(outputAttribute.equals(OUT_PROPERTY)) {
				m_outputPropertiesMetaData[i].setPropertyName(attributeValues[i]);
			} else if(outputAttribute.equals(OUT_IS_FILE)) {
				// Boolean.valueOf gives true only for "true", ignoring case; any other text gives
				// false.
				m_outputPropertiesMetaData[i].setIsFile(Boolean.valueOf(attributeValues[i]));
			} else if(outputAttribute.equals(OUT_DEFAULT_VALUE)) {
				m_outputPropertiesMetaData[i].setDefaultValue(attributeValues[i]);
			} else if(outputAttribute.equals(OVERRIDE_PROPERTY)) {
				m_outputPropertiesMetaData[i].setOverrideExistingProperty(Boolean.valueOf(attributeValues[i]));
			} else {
				m_outputPropertiesMetaData[i].setPropertyName(attributeValues[i]);
			}
		}
	}
	
	/**
	 * Grows the array by one, copying the existing entries, so the new entry goes last; this also
	 * raises the count that later string-form calls must match.
	 */
	public void addMetaData(OutputPropertyMetaData outputPropertyMetaData) {
		OutputPropertyMetaData[] newMetaData = new OutputPropertyMetaData[m_outputPropertiesMetaData.length + 1];
		System.arraycopy(m_outputPropertiesMetaData, 0, newMetaData, 0, m_outputPropertiesMetaData.length);
		newMetaData[newMetaData.length - 1] = outputPropertyMetaData;
		m_outputPropertiesMetaData = newMetaData;
	}
	
	/**
	 * Stops at the first property with a non-null default template.
	 */
	public boolean hasDefaultOutput() {
		boolean hasDefaultValue = false;
		
		int numOfOutputProperties = getNumOfOutputProperties();
		for(int i = 0; i < numOfOutputProperties; i++) {
			if (m_outputPropertiesMetaData[i].getTemplateDefaultValue() != null) {
				hasDefaultValue = true;
				break;
			}
		}
		return hasDefaultValue;
	}
	
	public int getNumOfOutputProperties() {
		return m_outputPropertiesMetaData.length;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for(int i = 0;i < m_outputPropertiesMetaData.length; i++) {
			sb.append(m_outputPropertiesMetaData[i].toString()).append("\n\n");
		}
		return sb.toString();
	}
	
	private void initOutputPropertiesMetaDataArray(int numOfProperties) {
		m_outputPropertiesMetaData = new OutputPropertyMetaData[numOfProperties];
		for(int i = 0; i < numOfProperties; i++) {
			m_outputPropertiesMetaData[i] = new OutputPropertyMetaData();
		}
	}
}
