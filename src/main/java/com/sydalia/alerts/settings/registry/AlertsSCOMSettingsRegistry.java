/*
 * Holds the single SCOM run flag, stored as "Y"/"N" and exposed as "true"/"false";
 * AlertsRegistry.getValue creates it as "N" when missing.
 */
package com.sydalia.alerts.settings.registry;

public class AlertsSCOMSettingsRegistry {

	public static final String SCOM_SETTINGS = "alerts-settings/scom/";
	public static final String RUN_SCOM = "run-scom";

	private String runSCOM = AlertsRegistry.getValue(SCOM_SETTINGS + RUN_SCOM);

	public String getRunSCOM() {
		if (runSCOM.equals("Y"))
			return "true";
		else
			return "false";
	}

	public void setRunSCOM(String value) {
		if (value.equals("true") || value.equals("yes"))
			runSCOM = "Y";
		else
			runSCOM = "N";
		AlertsRegistry.setValue(SCOM_SETTINGS + RUN_SCOM, runSCOM);
	}

	/**
	 * The copy rereads the flag from the registry instead of copying this instance's field.
	 */
	public Object clone() {
		return new AlertsSCOMSettingsRegistry();
	}

	/**
	 * Expects the "true"/"false" form that getRunSCOM returns.
	 */
	public boolean isDifferentFrom(String newRunScom) {
		if (!newRunScom.equals(getRunSCOM()))
			return true;
		return false;
	}

}
