/*
 * Caches the SNMP agent settings (run flag, port, version) and the trap target settings (port,
 * version, host), read from AlertsRegistry under "alerts-settings/snmp/". Every setter updates its
 * field and writes the same value back. isDifferentFrom compares a full set of proposed values
 * with the cache. Values stay strings and are not parsed or checked here.
 */
package com.sydalia.alerts.settings.registry;

public class AlertsSNMPSettingsRegistry {

	public static final String SNMP_SETTINGS = "alerts-settings/snmp/";
	public static final String RUN_SNMP = "run-snmp";
	public static final String PORT = "port";
	public static final String VERSION = "version";
	public static final String TRAP_PORT = "trap-port";
	public static final String TRAP_VERSION = "trap-version";
	public static final String TRAP_HOST = "trap-host";

	/**
	 * Stored as "yes"/"no"; a null from a failed read makes getRunSNMP throw NullPointerException.
	 */
	private String runSNMP = AlertsRegistry.getValue(SNMP_SETTINGS + RUN_SNMP);
	private String port = AlertsRegistry.getValue(SNMP_SETTINGS + PORT);
	private String version = AlertsRegistry.getValue(SNMP_SETTINGS + VERSION);
	private String trapPort = AlertsRegistry.getValue(SNMP_SETTINGS + TRAP_PORT);
	private String trapVersion = AlertsRegistry.getValue(SNMP_SETTINGS + TRAP_VERSION);
	private String trapHost = AlertsRegistry.getValue(SNMP_SETTINGS + TRAP_HOST);

	/**
	 * Only the stored "yes" maps to "true"; "Y" or anything else gives "false".
	 */
	public String getRunSNMP() {
		if (runSNMP.equals("yes"))
			return "true";
		return "false";
	}

	/**
	 * "true" or "yes" stores "yes"; any other string, e.g. "on", stores "no".
	 */
	public void setRunSNMP(String value) {
		if (value.equals("true") || value.equals("yes"))
			runSNMP = "yes";
		else
			runSNMP = "no";
		AlertsRegistry.setValue(SNMP_SETTINGS + RUN_SNMP, runSNMP);
	}

	public String getPort() {
		return port;
	}

	/**
	 * Stored exactly as given, with no range or format check; e.g. "9000" becomes the registry
	 * value under "alerts-settings/snmp/port".
	 */
	public void setPort(String value) {
		this.port = value;
		AlertsRegistry.setValue(SNMP_SETTINGS + PORT, value);
	}

	public String getTrapHost() {
		return trapHost;
	}

	public void setTrapHost(String value) {
		this.trapHost = value;
		AlertsRegistry.setValue(SNMP_SETTINGS + TRAP_HOST, value);
	}

	public String getTrapPort() {
		return trapPort;
	}

	public void setTrapPort(String value) {
		this.trapPort = value;
		AlertsRegistry.setValue(SNMP_SETTINGS + TRAP_PORT, value);
	}

	public String getTrapVersion() {
		return trapVersion;
	}

	public void setTrapVersion(String value) {
		this.trapVersion = value;
		AlertsRegistry.setValue(SNMP_SETTINGS + TRAP_VERSION, value);
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String value) {
		this.version = value;
		AlertsRegistry.setValue(SNMP_SETTINGS + VERSION, value);
	}

	/**
	 * All six arguments must be non-null. newRunSNMP is matched against getRunSNMP, so it takes
	 * the "true"/"false" form. Returns false only when all six equal the cached values.
	 */
	public boolean isDifferentFrom(String newRunSNMP, String newPort, String newVersion, String newTrapPort, String newTrapVersion, String newTrapHost) {
		if (newRunSNMP.equals(getRunSNMP()) && newPort.equals(getPort()) && newVersion.equals(getVersion()) && newTrapPort.equals(getTrapPort()) && newTrapVersion.equals(getTrapVersion()) && newTrapHost.equals(getTrapHost()))
			return false;
		return true;
	}

}
