/*
 * Caches the two GUI settings, historical time period and maximum rows to retrieve, which it reads
 * from AlertsRegistry at construction and writes back through it on change. Each setter updates
 * the field and the registry together. isDifferentFrom compares proposed values with the cached
 * ones.
 */
package com.sydalia.alerts.settings.registry;

public class AlertsGeneralSettingsRegistry {

	public static final String GUI_SETTINGS = "alerts-settings/gui-settings/";
	public static final String HISTORICAL_TIME_PERIOD = "historical-time-period";
	public static final String MAX_ROWS_TO_RETRIEVE = "max-rows-to-retrieve";

	/**
	 * The key is prefix plus name, "alerts-settings/gui-settings/historical-time-period", under
	 * the root AlertsRegistry adds; a failed read leaves null.
	 */
	private String historicalTimePeriod = AlertsRegistry.getValue(GUI_SETTINGS + HISTORICAL_TIME_PERIOD);
	private String maxRowsToRetrieve = AlertsRegistry.getValue(GUI_SETTINGS + MAX_ROWS_TO_RETRIEVE);

	public String getHistoricalTimePeriod() {
		return historicalTimePeriod;
	}

	public String getMaxRowsToRetrieve() {
		return maxRowsToRetrieve;
	}

	public void setHistoricalTimePeriod(String value) {
		historicalTimePeriod = value;
		AlertsRegistry.setValue(GUI_SETTINGS + HISTORICAL_TIME_PERIOD, value);
	}

	public void setMaxRowsToRetrieve(String value) {
		maxRowsToRetrieve = value;
		AlertsRegistry.setValue(GUI_SETTINGS + MAX_ROWS_TO_RETRIEVE, value);
	}

	/**
	 * Both arguments must be non-null, since equals is called on them; returns true when either
	 * differs from the cached value.
	 */
	public boolean isDifferentFrom(String newHistoricalTimePeriod, String newMaxRowsToRetrieve) {
		if (newHistoricalTimePeriod.equals(historicalTimePeriod) && newMaxRowsToRetrieve.equals(maxRowsToRetrieve))
			return false;
		return true;
	}

}
