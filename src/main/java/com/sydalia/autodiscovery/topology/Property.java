package com.sydalia.autodiscovery.topology;

import java.io.Serializable;

/**
 * A single name/value property of a topology entity. A multi-valued (SET) property is held as
 * several Property objects with the same name, one per value.
 */
public class Property implements Serializable {

	private static final long serialVersionUID = -2806337541917052338L;
	private String m_name;
	private String m_value;
	// the entity this property belongs to
	private TopologyEntity m_entity;

	/**
	 * @param name		the property name
	 * @param value		the property value
	 * @param entity	the entity owning this property
	 */
	public Property(String name, String value, TopologyEntity entity) {
		m_name = name;
		m_value = value;
		m_entity = entity;
	}

	public String getName() {
		return m_name;
	}

	public String getValue() {
		return m_value;
	}
}
