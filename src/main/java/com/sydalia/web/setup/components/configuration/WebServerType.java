/*
 * Holds one web server type's settings, read from configuration: its name, cluster flags, OS
 * validity, dialog options, and either a list of versions or a set of flat capability flags. init
 * reads the cluster, os and dialog elements, then handleVersions uses the versions-list "enabled"
 * attribute to choose one of two modes. In list mode, versions are built by InstanceFactory and
 * kept in an ordered list and a name map, and the capability queries find the version named by the
 * web-server-version parameter and delegate to it. Otherwise the capability queries answer from
 * flags read off the versions-list element. init must run before any getter.
 */
package com.sydalia.web.setup.components.configuration;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.types.os.types.OsTypeWindows;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.types.WebServerTypeCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WebServerType implements Configurable {

	private String m_name;
	private boolean m_isValidForWindows;
	private boolean m_isValidForUnix;
	private String m_resourceId;
	private boolean m_detectedWebSiteEnabled;
	private boolean m_installDirMandatory;
	private boolean m_configFileEnabled;
	private boolean m_versionsListEnabled;
	private boolean m_isClusterSupport;
	private boolean m_isClusterUniqueIdentifiers;

	/**
	 * Boxed, and assigned only when the versions list is disabled; isNetworkSupported unboxes it
	 * only in that same case.
	 */
	private Boolean m_isNetworkSupported;
	private boolean m_isServer;
	private boolean m_isDynamicInst;
	private boolean m_isExtended;
	/**
	 * Holds the same versions as m_versionsByName, in configuration order;
	 * getWebServerVersionNames and isApplicationTypeRelevant iterate this list.
	 */
	private List<WebServerVersion> m_versions = new ArrayList<>();

	/**
	 * Used for lookup by name; if two versions share a name, both stay in the list but the map
	 * keeps the later one.
	 */
	private Map<String, WebServerVersion> m_versionsByName = new HashMap<>();

	@Override
	public void init(Conf configuration) throws Exception {
		m_name = configuration.getString("name");

		Conf confTemp = configuration.getConf("cluster");
		// Boolean.parseBoolean gives false for a missing attribute or any value other than a
		// case-insensitive "true", so absent flags read as false.
		m_isClusterSupport = Boolean.parseBoolean(confTemp.getAttributeValue("support"));
		m_isClusterUniqueIdentifiers = Boolean.parseBoolean(confTemp.getAttributeValue("unique-identifiers"));

		confTemp = configuration.getConf("os");
		m_isValidForUnix = Boolean.parseBoolean(confTemp.getAttributeValue("unix"));
		m_isValidForWindows = Boolean.parseBoolean(confTemp.getAttributeValue("windows"));

		confTemp = configuration.getConf("dialog");
		m_resourceId = confTemp.getAttributeValue("resourceId");
		// config-file and detected-web-site default to false when their element is absent, but
		// install-dir defaults to true.
		m_configFileEnabled = initOptionalDetails(confTemp, "config-file", false);
		m_detectedWebSiteEnabled = initOptionalDetails(confTemp, "detected-web-site", false);
		m_installDirMandatory = initOptionalDetails(confTemp, "install-dir", true);
		handleVersions(configuration);
	}

	private void handleVersions(Conf configuration) {
		Conf versionsXml = configuration.getConf("versions-list");
		m_versionsListEnabled = Boolean.parseBoolean(versionsXml.getAttributeValue("enabled"));
		// In list mode the flat flags are not read: they stay false and m_isNetworkSupported stays
		// null, because the per-version queries never read them.
		if (m_versionsListEnabled) {
			handleVersionsListData(versionsXml);
			return;
		}

		m_isServer = Boolean.parseBoolean(versionsXml.getAttributeValue("server"));

		m_isDynamicInst = Boolean.parseBoolean(versionsXml.getAttributeValue("dynamic-inst"));

		m_isExtended = Boolean.parseBoolean(versionsXml.getAttributeValue("extended"));

		m_isNetworkSupported = Boolean.parseBoolean(versionsXml.getAttributeValue("network"));

	}

	/**
	 * Protected so that a subclass can change how versions are read; each "ver" child becomes a
	 * WebServerVersion through InstanceFactory.
	 */
	protected void handleVersionsListData(Conf versionsConf) {
		Iterator<Conf> iter = versionsConf.getConfs("ver");
		while (iter.hasNext()) {
			Conf versionConf = iter.next();
			WebServerVersion version = (WebServerVersion) InstanceFactory.newInstance(versionConf);
			m_versions.add(version);
			m_versionsByName.put(version.getName(), version);
		}
	}

	/**
	 * Only a ConfigurationException from the element lookup selects defaultValue. An element that
	 * exists without an "enabled" attribute parses to false, so "install-dir" with no attribute
	 * gives false, not the default true.
	 */
	private boolean initOptionalDetails(Conf conf, String elementName, boolean defaultValue) {
		boolean configFileEnabled;
		try {
			Conf confTemp = conf.getConf(elementName);
			configFileEnabled = Boolean.parseBoolean(confTemp.getAttributeValue("enabled"));
		} catch (ConfigurationException e) {
			configFileEnabled = defaultValue;
		}
		return configFileEnabled;
	}

	public String getName() {
		return m_name;
	}

	/**
	 * Any OS type other than OsTypeWindows falls through to the Unix flag.
	 */
	public boolean isValid(DbServer dbServer) throws PssInternalException {
		if (dbServer.getOsType() instanceof OsTypeWindows) {
			return m_isValidForWindows;
		}
		return m_isValidForUnix;
	}

	public String getDialogResorceId() {
		return m_resourceId;
	}

	public List<WebServerVersion> getWebServerVersions() {
		return m_versions;
	}

	/**
	 * Builds a new list on each call, keeping configuration order. A null applicationType keeps
	 * every version, because WebServerVersion treats null as relevant.
	 */
	public List<String> getWebServerVersionNames(String applicationType) throws PssInternalException {
		List<String> webServerVersions = new LinkedList<String>();
		for (WebServerVersion version : m_versions) {
			if (version.isApplicationTypeRelevant(applicationType)) {
				webServerVersions.add(version.getName());
			}
		}
		return webServerVersions;
	}

	public WebServerVersion getWebServerVersion(Parameters parameters) throws PssInternalException {
		// The version name comes from the web-server-version parameter, read with the true flag,
		// and is resolved by the overload below.
		String version = parameters.getParameterValue("web-server-version", true);
		return getWebServerVersion(version);
	}

	public WebServerVersion getWebServerVersion(String version) throws PssInternalException {
		// A name that is not configured, null included, gives null here and is turned into an
		// InfraException instead of being returned.
		WebServerVersion webServerVersion = m_versionsByName.get(version);
		if (webServerVersion == null) {
			throw new InfraException(null, "invalid web server version: " + version);
		}
		return webServerVersion;
	}

	public boolean isVersionListEnabled() {
		return m_versionsListEnabled;
	}

	/**
	 * In list mode the answer comes from the selected version, which in turn asks the application
	 * chosen by web-application-used, so both parameters must name configured entries or the call
	 * throws.
	 */
	public boolean isServerSideEnabled(Parameters parameters) throws PssInternalException {
		if (isVersionListEnabled()) {
			return getWebServerVersion(parameters).isServerSideEnabled(parameters);
		}
		return m_isServer;
	}

	public boolean isDynamicInstEnabled(Parameters parameters) throws PssInternalException {
		if (isVersionListEnabled()) {
			return getWebServerVersion(parameters).isDynamicInstEnabled(parameters);
		}
		return m_isDynamicInst;
	}

	public boolean isNetworkSupported(Parameters parameters)throws PssInternalException {
		if (isVersionListEnabled()) {
			return getWebServerVersion(parameters).isNetworkSupported(parameters);
		}
		return m_isNetworkSupported;
	}

	public boolean isExtendedEnabled(Parameters parameters) throws PssInternalException {
		if (isVersionListEnabled()) {
			return getWebServerVersion(parameters).isExtendedEnabled(parameters);
		}
		return m_isExtended;
	}

	public boolean isConfigFileEnabled() {
		return m_configFileEnabled;
	}

	public boolean isDetectedWebSiteEnabled() {
		return m_detectedWebSiteEnabled;
	}

	public boolean isInstallDirMandatory() {
		return m_installDirMandatory;
	}

	public boolean isClusterSupport() {
		return m_isClusterSupport;
	}

	public boolean isClusterUniqueIdentifiers() {
		return m_isClusterUniqueIdentifiers;
	}
	
	/**
	 * Relevance rules, in order: a null type matches everything; "SAP Portal" matches only the
	 * SAP_WAS_J2EE type; a type with no versions matches anything not found in the listed names;
	 * otherwise at least one version must accept it.
	 */
	public boolean isApplicationTypeRelevant(String applicationType) throws PssInternalException {
		if (applicationType == null) {
			return true;
		}
		// The type is normalized through Application.getFixedApplicationType before any of the
		// comparisons below.
		applicationType = Application.getFixedApplicationType(applicationType);
		if (applicationType.equals("SAP Portal")) {
			if (m_name.equals(WebServerTypeCode.SAP_WAS_J2EE.getCode())) {
				return true;
			} else {
				return false;
			}
		}
		// This is a substring test on one comma-joined string. For example, with no versions,
		// "Siebel" is found in the string, the loop runs zero times, and the result is false,
		// while "Custom" is not found and gives true.
		if ((m_versions.size() == 0) && (!"Web,SharePoint,Siebel,Oracle Applications,PeopleSoft".contains(applicationType))) {
			return true;
		}
		for (WebServerVersion version : m_versions) {
			if (version.isApplicationTypeRelevant(applicationType)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return m_name;
	}
}
