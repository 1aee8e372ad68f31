package com.sydalia.infra.cli.drivers.settingsadmin;

import java.util.ArrayList;

/**
 * One definition of a settings dialog (a group, an SLA, a location) read from an import file: its
 * name, its proxy and its rules.
 */
public abstract class DialogEntity<RuleType extends DialogEntityRule> {

	private String m_name;

	/**
	 * The proxy id, -1 when the definition applies to all proxies.
	 */
	private int m_proxy;

	private ArrayList<RuleType> m_dialogEntityRules = new ArrayList<RuleType>();

	public String getName() {
		return m_name;
	}

	public void setName(String name) {
		m_name = name;
	}

	/**
	 * @return proxy id, -1 if the definition applies to all proxies
	 */
	public int getProxy() {
		return m_proxy;
	}

	public void setProxy(int proxyId) {
		m_proxy = proxyId;
	}

	public ArrayList<RuleType> getDialogEntityRules() {
		return m_dialogEntityRules;
	}
}
