package com.sydalia.javaperf.ui.services.localization;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.UIConsts;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

/**
 * Holds one Properties table per language code, shared by every caller through the single
 * instance.
 */
public class PropertiesManager {
	public static final String DEFAULT_LANGUAGE = Locale.US.getLanguage();	
			
	private static final String[] JA_DEFAULT_PROPERTIES = {
		UIConsts.I3_WEB_APP_J2EE_INSTRUM_FILES_PATH + "/xml/pcbrowser/ja/default_metric_units.properties",
		UIConsts.I3_WEB_APP_J2EE_INSTRUM_FILES_PATH + "/xml/pcbrowser/ja/base_dashboard_portlet.properties",
	};
	private static final String[] EN_DEFAULT_PROPERTIES = {
		UIConsts.I3_WEB_APP_J2EE_INSTRUM_FILES_PATH + "/xml/pcbrowser/en/default_metric_units.properties",
		UIConsts.I3_WEB_APP_J2EE_INSTRUM_FILES_PATH + "/xml/pcbrowser/en/base_dashboard_portlet.properties",
	};

	/**
	 * Must be declared before instance: the constructor logs while loading, and a later
	 * declaration would still be null at that point.
	 */
	private static Trace trace = Trace.getInstance(PropertiesManager.class);
	private static PropertiesManager instance = new PropertiesManager();

	private HashMap propertiesMap = new HashMap();

	private PropertiesManager() {
		// Defaults go in first, so renderer localization files loaded afterwards for the same
		// language are merged on top and win on duplicate keys.
		this.loadDefaultProperties();
	}

	/*
	 * - - - - - - - - - - - - - - - - - - - - - - - - - -
	 * 
	 * S T A T I C M E T H O D S
	 *  
	 */
	/**
	 * @return instance the singleton instance for the manager.
	 */
	public static PropertiesManager getInstance() {
		return instance;
	}

	/*
	 * - - - - - - - - - - - - - - - - - - - - - - - - - -
	 * 
	 * P U B L I C I N S T A N C E M E T H O D S
	 *  
	 */

	protected void loadDefaultProperties() {
		// Each file is loaded on its own, so one missing file is logged and the rest still load.
		for (int i = 0; i < EN_DEFAULT_PROPERTIES.length; ++i) {
			try {
				this.addProperties(Locale.US.getLanguage(),
						EN_DEFAULT_PROPERTIES[i]);
				trace.log(TraceLevel.DIAGNOSTIC,
						"Loaded default english properties: "
								+ EN_DEFAULT_PROPERTIES[i]);
			} catch (IOException exception) {
				trace.log(TraceLevel.ERROR,
						"Failed to load default english properties: "
								+ EN_DEFAULT_PROPERTIES[i], exception);
			}
		}
		for (int i = 0; i < JA_DEFAULT_PROPERTIES.length; ++i) {
			try {
				this.addProperties(Locale.JAPANESE.getLanguage(),
						JA_DEFAULT_PROPERTIES[i]);
				trace.log(TraceLevel.DIAGNOSTIC,
						"Loaded default japanese properties: "
								+ JA_DEFAULT_PROPERTIES[i]);
			} catch (IOException exception) {
				trace.log(TraceLevel.ERROR,
						"Failed to load default japanese properties: "
								+ JA_DEFAULT_PROPERTIES[i], exception);
			}
		}
	}

	/**
	 * Throws IOException when the file cannot be opened or read, leaving the map unchanged. A
	 * language seen for the first time stores the new table itself; a known language gets the new
	 * keys copied into its existing table, with later files overriding earlier ones.
	 */
	public void addProperties(String languageCode, String propertiesFileName)
			throws IOException {
		File file = new File(propertiesFileName);
		trace.log(TraceLevel.DIAGNOSTIC, "Attempting to load Properties file: "
				+ file.getAbsolutePath());
		// Relative paths resolve against the process working directory, which is why the absolute
		// path is logged.
		FileInputStream fileInputStream = new FileInputStream(file);
		Properties additionalProperties = new Properties();
		try {
			additionalProperties.load(fileInputStream);
		} finally {
			fileInputStream.close();
		}

		// This read and the put below are not done under one lock, so two first loads for the same
		// language can race and one table replaces the other.
		Properties existingProperties = (Properties) this.propertiesMap
				.get(languageCode);
		if (existingProperties == null) {
			/*
			 * Since we are changing the properties map, we will lock out
			 * changes; otherwise changes while someone is reading the map could
			 * result in an inconsistent map being read...
			 */
			synchronized (this.propertiesMap) {
				this.propertiesMap.put(languageCode, additionalProperties);
			}
			trace.log(TraceLevel.DEBUG, "Set new properties ("
					+ propertiesFileName + ") for language " + languageCode);
		} else {
			/*
			 * We will allow the properties to be modified via the
			 * Hashtable.putAll() method independently of the
			 * HashMap-level syncing, because it is unlikely that concurrency
			 * issues will come up here. Besides, the values themselves might
			 * change if two threads start loading the same properties file. In
			 * this event, the last one to load will win overall, but if
			 * properties are indeed concatenated, the worst case scenaior is
			 * that the value keys in question start to hold both definitions.
			 * This condition will be very transient.
			 */
			existingProperties.putAll(additionalProperties);
			trace.log(TraceLevel.DEBUG,
					"Concatenated additional properties (" + propertiesFileName
							+ ") into language " + languageCode);
		}
	}

	/**
	 * Returns the live table, not a copy, and null for a language with no loaded files.
	 */
	public Properties getProperties(String languageCode) {
		return (Properties) this.propertiesMap.get(languageCode);
	}

	/**
	 * Never returns null for a non-null key: a missing language or missing key gives back the key
	 * itself. A null language falls back to the default language; a null key returns "null".
	 */
	public String localizeString(String languageCode, String key) {
		String result = key; // default result to the key in case we cannot
								// find...
		if (languageCode == null) {
			if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC)) {
				trace.log(TraceLevel.DIAGNOSTIC,
						"No locale specified for localization, using default language");
			}
			languageCode = getDefaultLanguage();
		}
		Properties properties = this.getProperties(languageCode);
		if (properties == null) {
			if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC)) {
				trace.log(TraceLevel.DIAGNOSTIC,
						"No properties set for language " + languageCode
								+ "; returning unlocalized key string '" + key
								+ "'");
			}
		} else {
			if (key == null) {
				trace
						.log(
								TraceLevel.WARNING,
								"Java Properties does not support a null property key; unable to localize null, returning String \"null\"");
				result = "null";
			} else {
				String value = properties.getProperty(key);
				if (value == null) {
					if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC)) {
						trace.log(TraceLevel.DIAGNOSTIC,
								"Key not found for language " + languageCode
										+ "; returning unlocalized key string '"
										+ result + "'");
					}
				} else {
					if (trace.isTraceLevelEnabled(TraceLevel.DIAGNOSTIC)) {
						trace.log(TraceLevel.DIAGNOSTIC, "Localized key '"
								+ key + "' to String '" + value + "'");
					}
					result = value;
				}
			}
		}
		return result;
	}

	/*
	 * - - - - - - - - - - - - - - - - - - - - - - - - - -
	 * 
	 * P R O P E R T I E S A C C E S S O R S
	 *  
	 */

	public HashMap getPropertiesMap() {
		return propertiesMap;
	}

	/**
	 * Replaces the whole table set; anything loaded before is no longer visible through this
	 * manager.
	 */
	public void setPropertiesMap(HashMap propertiesMap) {
		this.propertiesMap = propertiesMap;
	}

	protected String getDefaultLanguage() {
		return DEFAULT_LANGUAGE;
	}
}
