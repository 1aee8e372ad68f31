/*
 * Loads the technology list and discovery timings from the ADTConfiguration XML file and offers
 * lookups between technology names and message codes. getADTConfig lazily builds one instance,
 * whose constructor fills two static maps (one per direction) and static timing fields. Because
 * that state is static, every instance shares it, and another load adds to the maps instead of
 * replacing them.
 */
package com.sydalia.autodiscovery;

import com.sydalia.autodiscovery.client.ADException;
import com.sydalia.autodiscovery.client.ADRuntimeException;
import com.sydalia.autodiscovery.shared.ConfigurationException;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.shared.util.ConfigUtils;
import com.sydalia.autodiscovery.shared.util.I3Util;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class ADTConfig {

	private static ADTConfig m_adtConfig = null;

	/**
	 * Maps technology name to message code; it is filled alongside the reverse map and never
	 * cleared.
	 */
	private static Map<String, String> m_technologiesMsgCodes = new HashMap<String, String>();

	private static Map<String, String> m_msgCodesTechnologies = new HashMap<String, String>();

	public static final String ENTRY_DISCOVERY = "discovery";

	public static final String ENTRY_TECHNOLOGIES = "technologies";

	public static final String ENTRY_TECHNOLOGY = "technology";

	public static final String ENTRY_SESSION_TIMEOUT = "sessionTimeout";

	public static final String ENTRY_CACHE_TIMEOUT = "cacheTimeout";

	public static final String PERSIST_SERVERS_SETTINGS = "persistServersSettings";

	public static final String CONFIG_FILENAME = "ADTConfiguration";

	public static final String NAME = "name";

	public static final String MSG_CODE = "msgCode";

	private static final int DEFAULT_SESSION_TIMEOUT = 5 * 60 * 1000;

	private static final int DEFAULT_CACHE_TIMEOUT = 0;

	private static final boolean DEFAULT_PERSIST_SERVERS_SETTINGS = true;

	/**
	 * The static defaults apply until a load succeeds; any later load through the public
	 * constructor overwrites them for every holder.
	 */
	private static long m_sessionTimeout = DEFAULT_SESSION_TIMEOUT;

	private static boolean m_persistServersSettings = DEFAULT_PERSIST_SERVERS_SETTINGS;

	private static long m_cacheTimeout = DEFAULT_CACHE_TIMEOUT;

	public ADTConfig() throws ADException {

		loadConfiguration();

	}

	/**
	 * Lazy and synchronized: a failed load throws ADRuntimeException and leaves m_adtConfig null,
	 * so the next call tries again.
	 */
	public static synchronized ADTConfig getADTConfig() throws ADRuntimeException {

		if (m_adtConfig == null) {

			try {

				m_adtConfig = new ADTConfig();

			} catch (ADException e) {

				throw new ADRuntimeException(1, "Unable to load file " + CONFIG_FILENAME, e);

			}

		}

		return (m_adtConfig);

	}

	private void loadConfiguration() throws ADException {

		try {

			Element adtConfigurationRootElement = I3Util.getConfigXMLRootElement(CONFIG_FILENAME);

			// Read from the root element itself, not from discovery.
			m_persistServersSettings = ConfigUtils.getBooleanValue(adtConfigurationRootElement, PERSIST_SERVERS_SETTINGS, DEFAULT_PERSIST_SERVERS_SETTINGS);

			// The discovery element must exist, because getChild and the timeout reads below use
			// it directly.
			Element discoveryElement = adtConfigurationRootElement.getChild(ENTRY_DISCOVERY);

			Element technologiesElement = discoveryElement.getChild(ENTRY_TECHNOLOGIES);

			List<Element> technologyList = XmlUtility.getChildren(technologiesElement, ENTRY_TECHNOLOGY);

			// Each technology element adds one pair to both maps. A repeated name or code
			// overwrites the earlier entry only in the map keyed by it, so the two maps can then
			// disagree. A missing attribute stores a null key or value, which HashMap accepts.
			for (int i = 0; i < technologyList.size(); i++) {

				Element technologElement = technologyList.get(i);

				String technologyName = technologElement.getAttributeValue(NAME);

				String technologyMsgCode = technologElement.getAttributeValue(MSG_CODE);

				m_technologiesMsgCodes.put(technologyName, technologyMsgCode);

				m_msgCodesTechnologies.put(technologyMsgCode, technologyName);

			}

			// Defaults are 5 * 60 * 1000 = 300000 for the session timeout and 0 for the cache
			// timeout.
			m_sessionTimeout = ConfigUtils.getLongValue(discoveryElement, ENTRY_SESSION_TIMEOUT, DEFAULT_SESSION_TIMEOUT);

			m_cacheTimeout = ConfigUtils.getLongValue(discoveryElement, ENTRY_CACHE_TIMEOUT, DEFAULT_CACHE_TIMEOUT);

		} catch (ConfigurationException e) {

			Object[] params = { CONFIG_FILENAME, "Error loading the file from I3, or the FileSystem" };

			ADLogger.focalLogger.log(Level.SEVERE, "1005005", params, e);

			throw new ADException("1005005", params, ADException.REGISTRY_PROBLEM, e);
		}

	}

	/**
	 * Returns the live static map, so a caller's changes are seen by every other user.
	 */
	public Map<String, String> getTechnologiesMsgCodes() {
		return m_technologiesMsgCodes;
	}

	public Map<String, String> getMsgCodesTechnologies() {
		return m_msgCodesTechnologies;
	}

	/**
	 * Returns an array of the same length, with null wherever a code is not in the map; for
	 * example, codes {A, X} where only A was loaded give {name of A, null}. A null array throws
	 * NullPointerException at msgCodes.length.
	 */
	public String[] translateMsgCodesToTechnology(String[] msgCodes) {

		String[] technologies = new String[msgCodes.length];

		for (int i = 0; i < msgCodes.length; i++) {

			technologies[i] = m_msgCodesTechnologies.get(msgCodes[i]);

		}

		return (technologies);

	}

	public String translateMsgCodesToTechnology(String msgCode) {

		return (m_msgCodesTechnologies.get(msgCode));

	}

	public long getSessionTimeout() {
		return m_sessionTimeout;
	}

	public long getCacheTimeout() {
		return m_cacheTimeout;
	}

	public boolean getPersistServersSettings() {
		return m_persistServersSettings;
	}

}
