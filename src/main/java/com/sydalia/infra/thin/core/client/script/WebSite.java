package com.sydalia.infra.thin.core.client.script;

/**
 * Holds a site's id and two names as given; this class neither checks nor relates them.
 */
public class WebSite {
	private int m_id;
	private String m_name;
	private String m_realName;

	/**
	 * instantiate a site.
	 * @param id site id
	 * @param name site name
	 * @param realName real name of the site
	 */
	public WebSite(final int id,final String name,final String realName) {
		m_id = id;
		m_name = name;
		m_realName = realName;
	}
	
	/**
	 * get id
	 * @return id
	 */
	public int getId() {
		return m_id;
	}
	
	/**
	 * get real name.
	 * @return real name
	 */
	public String getRealName() {
		return m_realName;
	}

	/**
	 * get name
	 * @return name
	 */
	public String getName() {
		return m_name;
	}
}
