/*
 * Provides a two-layer settings lookup. Each read asks the local server's registry tree first and
 * falls back to the general STS tree. Each write goes to the server tree only when that tree
 * already holds the setting. Typed getters parse the merged string, and refresh clears the cached
 * instances of all three classes so that the next getInstance builds new trees.
 */
package com.sydalia.infra.sts.core;

import com.sydalia.shared.util.exception.PssInternalException;

public class StsRegistrySettings
{
	public static final String SETTING_SLICE_SIZE 					= "time-slice-size";
	public static final String SETTING_PULL_MAX_BYTE_PER_INTERVAL 	= "pull-max-bytes-per-interval";
	public static final String SETTING_QUEUE_MAX_SIZE 				= "queue-max-size";
	public static final String SETTING_MAX_DELAY 					= "max-delay";

	private static volatile StsRegistrySettings m_instance = null;

	/**
	 * Both layers are captured when this object is built, so an instance kept across refresh still
	 * reads the old trees.
	 */
	private StsRegistrySettingsGeneral m_general = StsRegistrySettingsGeneral.getInstance();
	private StsRegistrySettingsServer m_server = StsRegistrySettingsServer.getInstance();

	private StsRegistrySettings() throws PssInternalException
	{
	}

	public static synchronized StsRegistrySettings getInstance() throws PssInternalException
	{
		if (m_instance == null)
		{
			m_instance = new StsRegistrySettings();
		}
		return m_instance;
	}

	public static void refresh()
	{
		StsRegistrySettingsGeneral.refresh();
		StsRegistrySettingsServer.refresh();

		m_instance = null;
	}

	public boolean isZipCommunication() throws PssInternalException
	{
		return getSettingBoolean("compress-communication");
	}

	public long getTimesliceSize() throws PssInternalException
	{
		return getSettingLong(SETTING_SLICE_SIZE);
	}

	public String getSetting(String settingName) throws PssInternalException
	{
		return getSetting(settingName, true);
	}

	// server-specific values override the general ones
	public String getSetting(String settingName, boolean mandatory) throws PssInternalException
	{
		// The server lookup is never mandatory, so a missing server value falls through to the
		// general tree, where the caller's flag decides.
		String value = m_server.getSetting(settingName, false);
		if (value != null)
		{
			return value;
		}
		return m_general.getSetting(settingName, mandatory);
	}

	public boolean getSettingBoolean(String settingName) throws PssInternalException
	{
		// Boolean.valueOf gives true only for "true" in any letter case; any other text, or null,
		// gives false.
		return Boolean.valueOf(getSetting(settingName));
	}

	public long getSettingLong(String settingName) throws PssInternalException
	{
		String value = getSetting(settingName);
		// Long.parseLong throws NumberFormatException for text that is not a whole number.
		return Long.parseLong(value);
	}

	public int getSettingInt(String settingName) throws PssInternalException
	{
		return Integer.parseInt(getSetting(settingName));
	}

	public void saveSettingsToRegistry() throws PssInternalException
	{
		m_general.saveSettingsToRegistry();
		m_server.saveSettingsToRegistry();
	}

	public void setSetting(String settingName, boolean value) throws PssInternalException
	{
		setSetting(settingName, Boolean.toString(value));
	}


	public void setSetting(String settingName, int value) throws PssInternalException
	{
		setSetting(settingName, Integer.toString(value));
	}

	public void setSetting(String settingName, String value) throws PssInternalException
	{
		// Example: if only the general tree has max-delay, setting it changes the value for every
		// server; once a server tree holds it, writes stay with that server.
		String currentServerValue = m_server.getSetting(settingName, false);
		if (currentServerValue == null)
		{
			m_general.setSetting(settingName, value);
		}
		else
		{
			m_server.setSetting(settingName, value);
		}
	}

	@Override
	public String toString()
	{
		return "general:\n" + m_general + "\n" + "server:\n" + m_server;
	}
}
