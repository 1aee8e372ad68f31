/*
 * Maps property names to how their values are stored, using a static table filled once when the
 * class loads.
 */
package com.sydalia.autodiscovery.topology;

import java.util.HashMap;
import java.util.Map;

public class EntityPropertiesMetaData {

	private static final EntityPropertyMetaData DEFAULT_PROPERTY_META_DATA =
		new EntityPropertyMetaData(EntityPropertyMetaData.PropertyType.SINGLE_VALUE, null);
	
	private static Map<String,EntityPropertyMetaData> m_propertiesMetaData = new HashMap<String,EntityPropertyMetaData>();
	
	static {
		
		// These four names share one SET entry with a space delimiter; any other name, e.g.
		// "version", falls back to the SINGLE_VALUE default, whose delimiter is null.
		EntityPropertyMetaData propertyMD = new EntityPropertyMetaData(EntityPropertyMetaData.PropertyType.SET, " ");
		m_propertiesMetaData.put("listenerPids",propertyMD);
		m_propertiesMetaData.put("ports",propertyMD);
		m_propertiesMetaData.put("serverNames",propertyMD);
		m_propertiesMetaData.put("services",propertyMD);
		
	}
	
	public static EntityPropertyMetaData getPropertyMetaData(String propertyName) {	
		EntityPropertyMetaData rc = m_propertiesMetaData.get(propertyName);
		if(rc == null) {
			rc = DEFAULT_PROPERTY_META_DATA;
		}	
		return rc;
	}
	
}
