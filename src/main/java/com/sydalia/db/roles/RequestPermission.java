/*
 * Holds the permission settings for one request, read from a JDOM element: request id, minimal
 * required permission, force-execution and technology-check flags, primary and secondary locations
 * of the instance name, a wrong-values string and a numeric resource id. The element constructor
 * reads each child or attribute in turn and finally throws RolesException when request id, minimal
 * permission or resource id is still null. Getters return the fields as stored, with no further
 * checks.
 */
package com.sydalia.db.roles;

import org.jdom.Element;

public class RequestPermission {
	public static final String TUNER_ELEMENT_PATH = "tuner";
	private static final String REQUEST_ID_ATTR = "request-id";
	private static final String MINIMAL_PERMISSION = "minimal-required-permission";
	private static final String FORCE_EXECUTION = "force-execution";
	private static final String CHECK_TECHNOLOGY_PERMISSION = "check-technology-permission";
	private static final String INSTNACE_LOCATION = "instance-location";
	private static final String INSTANCE_ELEMENT = "instance-element";
	private static final String INSTANCE_WRONG_VALUES_ATTR = "wrong-values";
	private static final String SECONDARY_INSTNACE_LOCATION = "secondary-instance-location";
	private static final String INSTANCE_ATTRIBUTE = "instance-attribute";
	private static final String RESOURCE_ID = "resource-id";

	/**
	 * The three fields starting null here are the mandatory ones; only the element constructor
	 * enforces that they get set.
	 */
	private String m_requestId = null;
	private String m_minimalPermission = null;
	private boolean m_forceExecution = false;
	private boolean m_checkProductPermission = false;
	private String m_instanceWrongValues = "";
	/**
	 * Default instance-name location, used when no instance-location element exists; the secondary
	 * pair below works the same way with secondary-instance-location.
	 */
	private String m_instnaceNameElement = TUNER_ELEMENT_PATH;
	private String m_instanceNameAttribute = "instance";
	private String m_secondaryInstanceNameElement = TUNER_ELEMENT_PATH;
	private String m_secondaryInstanceNameAttribute = "instance";
	private Integer m_resourceId = null;

	/**
	 * Leaves every field at its default, so request id, minimal permission and resource id stay
	 * null with no check.
	 */
	public RequestPermission(){
	}

	public RequestPermission(Element requestPermission) throws RolesException {
		// "request-id" attribute
		m_requestId = requestPermission.getAttributeValue(REQUEST_ID_ATTR);

		// "minimal-required-permission" element
		m_minimalPermission = requestPermission.getChildText(MINIMAL_PERMISSION);

		// "force-execution" element
		String v = requestPermission.getChildText(FORCE_EXECUTION);
		if (null != v) {
			// parseBoolean yields true only for "true" in any letter case; text such as "yes" or
			// "1" gives false.
			m_forceExecution = Boolean.parseBoolean(v);
		}

		RolesLogger.getLogger().fine(new StringBuilder().
				append("Adding RequestPermission. [Request ID: ").append(m_requestId).append("; ").
				append("Minimal Permission: ").append(m_minimalPermission).append("; ").
				append("Force Execution: ").append(m_forceExecution).append("]").toString());

		// "instance-location" element
	    Element instanceLocation = requestPermission.getChild(INSTNACE_LOCATION);
	    if (null != instanceLocation) {
			// When the location element is present, both values are replaced by child text, and
			// JDOM's getChildText returns null for a missing child, so the "tuner" and "instance"
			// defaults do not survive here.
			m_instnaceNameElement = instanceLocation.getChildText(INSTANCE_ELEMENT);
			m_instanceNameAttribute = instanceLocation.getChildText(INSTANCE_ATTRIBUTE);
			String instanceWrongValues = instanceLocation.getAttributeValue(INSTANCE_WRONG_VALUES_ATTR);
			// A missing wrong-values attribute keeps the empty-string default.
			if(instanceWrongValues != null) {
				m_instanceWrongValues = instanceWrongValues;
			}
	    }

		// "secondary-instance-location" element
	    Element secondaryInstanceLocation = requestPermission.getChild(SECONDARY_INSTNACE_LOCATION);
	    if (null != secondaryInstanceLocation) {
	    	m_secondaryInstanceNameElement = secondaryInstanceLocation.getChildText(INSTANCE_ELEMENT);
	    	m_secondaryInstanceNameAttribute = secondaryInstanceLocation.getChildText(INSTANCE_ATTRIBUTE);
	    }

		// "resource-id" element
		String resourceId = requestPermission.getChildText(RESOURCE_ID);
		if (resourceId != null) {
			try {
				// Integer.valueOf does not trim, so " 12" or "abc" throws; the catch keeps the
				// field null, which the mandatory check then rejects just like a missing element.
				m_resourceId = Integer.valueOf(resourceId);
			} catch (NumberFormatException e) {
				m_resourceId = null;
			}
		}

		// "check-technology-permission" element
		String checkProductPermission = requestPermission.getChildText(CHECK_TECHNOLOGY_PERMISSION);
		if (null != checkProductPermission && checkProductPermission.equalsIgnoreCase("true")) {
			m_checkProductPermission = true;
		}

		// check mandatory elements/attributes
		if(m_requestId == null || m_minimalPermission == null || m_resourceId == null) {
			// Reached for any null mandatory value, including a resource-id that failed to parse;
			// the request id, possibly null, is attached and the failure is logged as
			// FAILED_TO_LOAD_PERMISSION before the throw.
			RolesException re = new RolesException(
					"The following properties are mandatory: " +
							"request-id, minimal-required-permission and resource-id (request id: " + m_requestId + ")",
							RolesException.WRONG_PERMISSION_CONF_FOUND);
			re.setRequestId(m_requestId);
			RolesLogger.getLogger().warning(RolesLogger.FAILED_TO_LOAD_PERMISSION, null, new Object[] {m_requestId}, re);
			throw re;
		}
	}

	/**
	 * @return the requestId
	 */
	public String getRequestId() {
		return m_requestId;
	}

	/**
	 * @return the minimalPermission
	 */
	public String getMinimalPermission() {
		return m_minimalPermission;
	}

	/**
	 * @return the forceExecution
	 */
	public boolean forceExecution() {
		return m_forceExecution;
	}

	/**
	 * @return True if the product permission is needed
	 */
	public boolean checkProductPermission() {
		return m_checkProductPermission;
	}

	/**
	 * @return the m_instnaceNameElement
	 */
	public String getInstnaceNameElement() {
		return m_instnaceNameElement;
	}

	/**
	 * @return the m_instanceNameAttribute
	 */
	public String getInstanceNameAttribute() {
		return m_instanceNameAttribute;
	}

	/**
	 * @return the m_secondaryInstanceNameElement
	 */
	public String getSecondaryInstnaceNameElement() {
		return m_secondaryInstanceNameElement;
	}

	/**
	 * @return the m_instanceWrongValues
	 */
	public String getInstnaceWrongValues() {
		return m_instanceWrongValues;
	}

	/**
	 * @return the m_secondaryInstanceNameAttribute
	 */
	public String getSecondaryInstanceNameAttribute() {
		return m_secondaryInstanceNameAttribute;
	}

	/**
	 * @return the m_resourceId
	 */
	public Integer getResourceId() {
		return m_resourceId;
	}
}
