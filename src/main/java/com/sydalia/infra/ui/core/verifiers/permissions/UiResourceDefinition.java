package com.sydalia.infra.ui.core.verifiers.permissions;

/**
 * holds a resource definition given in the request.
 * 
 * 
 */
public class UiResourceDefinition {

	/**
	 * if resource id is set then we check only this resource. if only the resource type is set then we're checking
	 * over all resources of that type. if no resource type is set we check on any resource.
	 */
	private String m_resourceType;

	private String m_resourceId;

	/**
	 * c'tor.
	 * 
	 * @param p_resourceType
	 * @param p_resoureId
	 */
	public UiResourceDefinition(String p_resourceType, String p_resoureId) {
		super();
		m_resourceType = p_resourceType;
		m_resourceId = p_resoureId;
	}

	/**
	 * is it the case that we check the permission by resource type only.
	 * 
	 * @return
	 */
	public boolean checkByType() {
		return ((m_resourceId == null) || (m_resourceId.trim().equals("")));
	}

	/**
	 * is it the case that we check the 'on any resource' permission case.
	 * 
	 * @return
	 */
	public boolean checkOnAny() {
		return ((m_resourceType == null) || (m_resourceType.trim().equals("")));
	}

	/**
	 * fetch resource id.
	 * 
	 * @return
	 */
	public String getResourceId() {
		return m_resourceId;
	}

	/**
	 * fetch resource type.
	 * 
	 * @return
	 */
	public String getResourceType() {
		return m_resourceType;
	}

}
