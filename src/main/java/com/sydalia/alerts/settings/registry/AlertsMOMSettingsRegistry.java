/*
 * Caches the MOM connection settings, which it reads from AlertsRegistry under
 * "alerts-settings/mom/" and mostly writes back through it. The public setters update the field
 * and the registry together. The private setters for port, rule GUID and registration timeout
 * change only the field, and clone uses them. equals and hashCode both use server, port and
 * username, so two instances with the same connection identity match whatever their password or
 * forwardee.
 */
package com.sydalia.alerts.settings.registry;

public class AlertsMOMSettingsRegistry {

	public static final String MOM_SETTINGS = "alerts-settings/mom/";
	public static final String RUN_MOM = "run-mom";
	public static final String STATUS = "pf/status";
	public static final String FORWARDEE = "pf/forwardee";
	public static final String DOMAIN = "pf/domain";
	public static final String USERNAME = "pf/user";
	public static final String PASSWORD = "pf/password";
	public static final String SERVER = "pf/server";
	public static final String PORT = "pf/port";
	public static final String GUID = "pf/guid";
	public static final String RULE_GUID = "global/rule-guid";
	public static final String REGISTRATION_TIMEOUT = "global/registration-timeout";

	/**
	 * Stored as "Y" or "N"; getRunMOM and setRunMOM translate to and from "true"/"false".
	 */
	private String runMOM = AlertsRegistry.getValue(MOM_SETTINGS + RUN_MOM);
	private String forwardeeName = AlertsRegistry.getValue(MOM_SETTINGS + FORWARDEE);
	private String domain = AlertsRegistry.getValue(MOM_SETTINGS + DOMAIN);
	private String username = AlertsRegistry.getValue(MOM_SETTINGS + USERNAME);
	private String password = AlertsRegistry.getValue(MOM_SETTINGS + PASSWORD);
	private String server = AlertsRegistry.getValue(MOM_SETTINGS + SERVER);
	private String port = AlertsRegistry.getValue(MOM_SETTINGS + PORT);
	private String guid = AlertsRegistry.getValue(MOM_SETTINGS + GUID);
	private String status = AlertsRegistry.getValue(MOM_SETTINGS + STATUS);
	private String ruleGuid = AlertsRegistry.getValue(MOM_SETTINGS + RULE_GUID);
	private String registrationTimeout = AlertsRegistry.getValue(MOM_SETTINGS + REGISTRATION_TIMEOUT);

	/**
	 * Returns "true" only for the stored "Y"; any other value gives "false", and a null from a
	 * failed registry read throws NullPointerException.
	 */
	public String getRunMOM() {
		if (runMOM.equals("Y"))
			return "true";
		else
			return "false";
	}

	/**
	 * "true" or "yes" stores "Y"; every other string stores "N", so only those two values reach
	 * the registry from here.
	 */
	public void setRunMOM(String value) {
		if (value.equals("true") || value.equals("yes"))
			runMOM = "Y";
		else
			runMOM = "N";
		AlertsRegistry.setValue(MOM_SETTINGS + RUN_MOM, runMOM);
	}

	public String getForwardeeName() {
		return forwardeeName;
	}

	public void setForwardee(String value) {
		forwardeeName = value;
		AlertsRegistry.setValue(MOM_SETTINGS + FORWARDEE, value);
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String value) {
		domain = value;
		AlertsRegistry.setValue(MOM_SETTINGS + DOMAIN, value);
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String value) {
		username = value;
		AlertsRegistry.setValue(MOM_SETTINGS + USERNAME, value);
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String value) {
		password = value;
		AlertsRegistry.setValue(MOM_SETTINGS + PASSWORD, value);
	}

	public String getServer() {
		return server;
	}

	public void setServer(String value) {
		server = value;
		AlertsRegistry.setValue(MOM_SETTINGS + SERVER, value);
	}

	public String getPort() {
		return port;
	}

	/**
	 * Changes only the cached field; nothing is written to the registry.
	 */
	private void setPort(String value) {
		port = value;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String value) {
		guid = value;
		AlertsRegistry.setValue(MOM_SETTINGS + GUID, value);
	}

	/**
	 * Parses the stored text, so a non-numeric value throws NumberFormatException; setStatus(3)
	 * stores "3", which this returns as 3.
	 */
	public int getStatus() {
		return Integer.parseInt(status);
	}

	public void setStatus(int value) {
		status = String.valueOf(value);
		AlertsRegistry.setValue(MOM_SETTINGS + STATUS, status);
	}

	public String getRuleGuid() {
		return ruleGuid;
	}

	private void setRuleGuid(String value) {
		ruleGuid = value;
	}

	/**
	 * Parsed as a long; unparsable text throws NumberFormatException.
	 */
	public long getRegistrationTimeout() {
		return Long.parseLong(registrationTimeout);
	}

	private void setRegistrationTimeout(long value) {
		registrationTimeout = String.valueOf(value);
	}

	/**
	 * The new instance first reads every field from the registry, then nine fields are overwritten
	 * from this one. The public setters among these also write their values back to the registry.
	 * runMOM and status keep what the new instance read.
	 */
	public Object clone() {
		AlertsMOMSettingsRegistry cloned = new AlertsMOMSettingsRegistry();
		cloned.setForwardee(getForwardeeName());
		cloned.setRuleGuid(getRuleGuid());
		cloned.setServer(getServer());
		cloned.setPort(getPort());
		cloned.setDomain(getDomain());
		cloned.setUsername(getUsername());
		cloned.setPassword(getPassword());
		cloned.setGuid(getGuid());
		cloned.setRegistrationTimeout(getRegistrationTimeout());
		return cloned;
	}

	/**
	 * Port uses Objects.equals, so a null port on either side is allowed; server and username call
	 * equals on this instance's values.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof AlertsMOMSettingsRegistry) {
			AlertsMOMSettingsRegistry configB = (AlertsMOMSettingsRegistry) obj;
			return (getServer().equals(configB.getServer()) && java.util.Objects.equals(getPort(), configB.getPort())
					&& getUsername().equals(configB.getUsername()));
		}
		return false;
	}

	/**
	 * All four arguments must be non-null; returns false only when every one equals the cached
	 * value.
	 */
	public boolean isDifferentFrom(String newServer, String newDomain, String newUsername, String newPassword) {
		if (newServer.equals(getServer()) && newDomain.equals(getDomain()) && newUsername.equals(getUsername())
				&& newPassword.equals(getPassword()))
			return false;
		return true;
	}

	/**
	 * The password is left out; the user shows as domain, backslash, username, e.g. "User:
	 * corp\admin".
	 */
	public String toString() {
		return "Server: " + getServer() + ":" + getPort() + "\nUser: " + getDomain() + "\\" + getUsername()
				+ "\nForwardee name: " + getForwardeeName();
	}

	/**
	 * Joins the same three fields that equals compares, e.g. server "srv", port "80", user "admin"
	 * gives "srv_80_admin", so equal instances hash alike.
	 */
	public int hashCode() {
		return (getServer() + "_" + getPort() + "_" + getUsername()).hashCode();
	}

}
