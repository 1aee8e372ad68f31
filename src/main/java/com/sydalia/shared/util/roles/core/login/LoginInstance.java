package com.sydalia.shared.util.roles.core.login;

import org.jdom.Element;

/**
 * A class that handles the information of an instance
 */
public class LoginInstance {

	private String m_instanceId;
	private String m_technologyCode;
	
	public LoginInstance(Element instanceData) {
		// A missing INSTANCE_ID gives a null key, which the HashMap accepts as a single entry.
		m_instanceId = instanceData.getChildText("INSTANCE_ID");
		m_technologyCode = instanceData.getChildText("TECHNOLOGY_CODE");
	}
	
	/**
	 * Return the key for the HashMap
	 * @return the instance id
	 */
	public String getKey() {
		return m_instanceId;
	}
	
	/**
	 * Used to check if the instance is of a given technology
	 * @param technologyCode
	 * @return true if the given technology code the same as the one 
	 * this instance uses 
	 */
	public boolean technology(String technologyCode) {
		// A missing TECHNOLOGY_CODE leaves the field null, and this call then throws
		// NullPointerException.
		return m_technologyCode.equals(technologyCode);
	}
	
	/**
	 * Used to check if the instance is of a given instance id
	 * @param instanceId
	 * @return true if the given instance id the same as the one 
	 * this instance represent 
	 */
	public boolean instanceId(String instanceId) {
		return m_instanceId.equals(instanceId);
	}
}
