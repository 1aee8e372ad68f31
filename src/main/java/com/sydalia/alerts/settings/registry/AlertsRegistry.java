/*
 * Gives the settings classes their access to QuickRegistry: each reads and writes its keys through
 * getValue and setValue, which prefix a fixed root path. Loading the class builds one instance of
 * each of the five settings classes, and each reads its values at construction. reload rebuilds
 * all five. Read and write failures are logged rather than thrown, and a failed read returns null.
 */
package com.sydalia.alerts.settings.registry;

import com.sydalia.alerts.settings.util.Utils;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.QuickRegistry;

public class AlertsRegistry {

	private final static String ALERTS_MI3_REGISTRY = "registry/products/infrastructure/alerts/";
	private final static String ALERTS_PROXY_FOCAL_REGISTRY = "registry/products/alerts/";

	/**
	 * Declared before the static block, so it is already set when the settings constructors call
	 * getValue and a read fails.
	 */
	private static Logger logger = Utils.getLogger();
	QuickRegistry registry;

	static AlertsGeneralSettingsRegistry generalSettings = null;
	static AlertsMailSettingsRegistry mailSettings = null;
	static AlertsSNMPSettingsRegistry snmpSettings = null;
	static AlertsMOMSettingsRegistry momSettings = null;
	static AlertsSCOMSettingsRegistry scomSettings = null;

	static {
		init();
	}

	/**
	 * Objects handed out before a reload keep their old cached values; reload replaces all five
	 * with fresh instances that reread the registry.
	 */
	private static void init() {
		generalSettings = new AlertsGeneralSettingsRegistry();
		mailSettings = new AlertsMailSettingsRegistry();
		snmpSettings = new AlertsSNMPSettingsRegistry();
		momSettings = new AlertsMOMSettingsRegistry();
		scomSettings = new AlertsSCOMSettingsRegistry();
	}
	
	public static void reload() {
		init();
	}

	public static AlertsGeneralSettingsRegistry getGeneralSettings() {
		return generalSettings;
	}

	public static AlertsMailSettingsRegistry getMailSettings() {
		return mailSettings;
	}

	public static AlertsSNMPSettingsRegistry getSNMPSettings() {
		return snmpSettings;
	}

	public static AlertsMOMSettingsRegistry getMOMSettings() {
		return momSettings;
	}

	public static AlertsSCOMSettingsRegistry getSCOMSettings() {
		return scomSettings;
	}

	/**
	 * The full key is root plus path, e.g.
	 * "registry/products/infrastructure/alerts/alerts-settings/mail/run-mail". A failure is
	 * logged, not thrown, so the caller's cached field has still changed.
	 */
	public static void setValue(String path, String value) {
		try {
			QuickRegistry.setValue(ALERTS_MI3_REGISTRY + path, value);
		} catch (PssInternalException re) {
			// never write the stored password to the log
			String loggedValue = path.endsWith(AlertsMOMSettingsRegistry.PASSWORD) ? "****" : value;
			logger.severe("1002952", "Failed to get/set registry value for %s. The registry path is %s",
					new Object[]{loggedValue, path});
		}
	}

	/**
	 * A missing key other than the SCOM flag returns null, and the settings classes store that as
	 * their field value.
	 */
	public static String getValue(String path) {
		String value;
		try {
			value = QuickRegistry.getValue(ALERTS_MI3_REGISTRY + path);
		} catch (PssInternalException re) {
			// a missing SCOM flag is created as "N" and read again
			if (path.equals(AlertsSCOMSettingsRegistry.SCOM_SETTINGS + AlertsSCOMSettingsRegistry.RUN_SCOM)) {
				try {
					QuickRegistry.setValue(ALERTS_MI3_REGISTRY + path, "N");
				} catch (PssInternalException e) {
					logger.info("1002958", "Failed to set registry value for path %s",
							new Object[]{ALERTS_MI3_REGISTRY + path});
					return null;
				}
				// Reads again through this method, so the freshly stored "N" is what the caller
				// gets.
				return getValue(path);
			} else {
				logger.info("1002958", "Failed to get registry value for path %s", new Object[]{path});
				return null;
			}
		}
		return value;
	}

	public static String getProxyValue(String path) {
		return getProxyValue(path, true);
	}

	/**
	 * Uses a separate root; on failure it returns "" when ignoreMissing is true and null
	 * otherwise. The one-argument form passes true.
	 */
	public static String getProxyValue(String path, boolean ignoreMissing) {
		String value;
		try {
			value = QuickRegistry.getValue(ALERTS_PROXY_FOCAL_REGISTRY + path);
		} catch (PssInternalException re) {
			logger.info("1002958", "Failed to get registry value for path %s", new Object[]{path});
			return ignoreMissing ? "" : null;
		}
		return value;
	}

}
