/*
 * Pairs a property's storage type with the delimiter used to split and join its values; SET values
 * use the delimiter, and SINGLE_VALUE values stay one string.
 */
package com.sydalia.autodiscovery.topology;

public class EntityPropertyMetaData {

	public enum PropertyType{
		SET, SINGLE_VALUE
	}
	private PropertyType m_propertyType;
	private String m_delimiter;
	
	public EntityPropertyMetaData(PropertyType propertyType, String delimiter) {
		m_propertyType = propertyType;
		m_delimiter = delimiter;
	}
	
	public String getDelimiter() {
		return m_delimiter;
	}
	public PropertyType getType() {
		return m_propertyType;
	}
	
}
