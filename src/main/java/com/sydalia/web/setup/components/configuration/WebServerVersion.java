/*
 * Describes one web server version, built from a "ver" configuration element: its name, whether it
 * is preselected, and the applications it supports. init builds each "app" child through
 * InstanceFactory into an ordered list and a name map. The capability queries find the application
 * named by the web-application-used parameter and delegate to it, which links WebServerType's
 * per-version answers to per-application settings.
 */
package com.sydalia.web.setup.components.configuration;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WebServerVersion implements Configurable{
	
	private String m_name;
	private boolean m_isSelected;
	
	private boolean m_isApplicationsListEnabled;
	/**
	 * Kept in configuration order for iteration, parallel to m_applicationsByName, which serves
	 * lookup by name; if names are duplicated, the map keeps the later one.
	 */
	private List<Application> m_applications = new LinkedList<>();
	private Map<String, Application> m_applicationsByName = new HashMap<>();

	@Override
	public void init(Conf configuration) throws Exception {
		m_name = configuration.getAttributeValue("name");
		// A missing or non-"true" selected attribute parses to false.
		m_isSelected = Boolean.parseBoolean(configuration.getAttributeValue("selected"));
		Conf applicationsConf = configuration.getConf("applications");
		// The "enabled" flag is stored separately, and the app children are read whatever its
		// value.
		m_isApplicationsListEnabled = Boolean.parseBoolean(applicationsConf.getAttributeValue("enabled"));
		Iterator<Conf> iter = applicationsConf.getConfs("app");
		while (iter.hasNext()) {
			Conf applicationConf = iter.next();
			Application application = (Application) InstanceFactory.newInstance(applicationConf);
			m_applications.add(application);
			m_applicationsByName.put(application.getName(), application);
		}
	}

	public String getName() {
		return m_name;
	}

	public boolean isApplicationsListEnabled() {
		return m_isApplicationsListEnabled;
	}

	public boolean isSelected() {
		return m_isSelected;
	}

	public List<Application> getApplicationsList() {
		return m_applications;
	}

	/**
	 * Returns a new list in configuration order, holding only the applications that accept the
	 * given type.
	 */
	public List<String> getApplicationNamesList(String applicationType) throws PssInternalException {
		List<String> applications = new LinkedList<>();
		for (Application application : m_applications) {
			if (application.isApplicationTypeRelevant(applicationType)) {
				applications.add(application.getName());
			}
		}
		return applications;
	}

	public Application getApplication(Parameters parameters) throws PssInternalException {
		String applicationType = parameters.getParameterValue("web-application-used", true);
		// The web-application-used value is used as the key, so it must exactly match a configured
		// application name, or an InfraException is thrown.
		Application application = m_applicationsByName.get(applicationType);
		if (application == null) {
			throw new InfraException(null, "invalid application type: " + applicationType);
		}
		return application;
	}

	/**
	 * Each capability query below resolves the application through getApplication, so each one
	 * throws for an unknown application name.
	 */
	public boolean isServerSideEnabled(Parameters parameters) throws PssInternalException {
		return getApplication(parameters).isServerSideEnabled(parameters);
	}

	public boolean isDynamicInstEnabled(Parameters parameters) throws PssInternalException {
		return getApplication(parameters).isDynamicInstEnabled(parameters);
	}

	public boolean isNetworkSupported(Parameters parameters) throws PssInternalException {
		return getApplication(parameters).isNetworkSupported(parameters);
	}

	public boolean isExtendedEnabled(Parameters parameters) throws PssInternalException {
		return getApplication(parameters).isExtendedEnabled(parameters);
	}
	
	/**
	 * A null type counts as relevant. With an empty applications list, any non-null type gives
	 * false.
	 */
	public boolean isApplicationTypeRelevant(String applicationType) throws PssInternalException {
		if (applicationType == null) {
			return true;
		}
		for (Application application : m_applications) {
			if (application.isApplicationTypeRelevant(applicationType)) {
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
