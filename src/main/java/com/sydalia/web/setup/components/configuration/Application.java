/*
 * Base type for a configured application. It is initialized from a configuration element and
 * answers whether an application type is relevant to it. Each subclass reads its own version data
 * from the "app-versions" child element. It also decides how parameter-dependent capability
 * questions, such as server side, dynamic instrumentation, network and dialog id, are answered.
 */
package com.sydalia.web.setup.components.configuration;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.types.WebApplicationTypeEnum;

import java.util.List;

public abstract class Application implements Configurable {

	private String m_name;
	private boolean m_isSelected;
	private boolean m_isVersionsEnabled;

	/**
	 * A single comma-joined string, which isApplicationTypeRelevant searches with String.contains.
	 * Any substring therefore matches: "Oracle" is found as well as "Web", and "Oracle
	 * Applications".
	 */
	static final String APPLICATION_TYPES = "Web,SharePoint,Siebel,Oracle Applications,PeopleSoft";

	/**
	 * Requires an "app-versions" child element. The subclass hook runs on that element before its
	 * "enabled" attribute is read, and parseBoolean turns any value except "true" (in any case)
	 * into false.
	 */
	@Override
	public void init(Conf configuration) throws Exception {
		m_name = configuration.getAttributeValue("name");
		m_isSelected = Boolean.parseBoolean(configuration.getAttributeValue("selected"));
		Conf appVersionsConf = configuration.getConf("app-versions");
		initAppVersionsData(appVersionsConf);
		m_isVersionsEnabled = Boolean.parseBoolean(appVersionsConf.getAttributeValue("enabled"));
	}

	protected abstract void initAppVersionsData(Conf configuration);

	public String getName() {
		return m_name;
	}

	public boolean isSelected() {
		return m_isSelected;
	}

	public boolean isVersionListEnabled() {
		return m_isVersionsEnabled;
	}

	public abstract List<ApplicationVersion> getApplicationVersions();

	public abstract List<String> getApplicationVersionNames();

	public abstract boolean isServerSideEnabled(Parameters parameters) throws PssInternalException;

	public abstract boolean isDynamicInstEnabled(Parameters parameters) throws PssInternalException;

	public abstract boolean isNetworkSupported(Parameters parameters) throws PssInternalException;

	public abstract boolean isExtendedEnabled(Parameters parameters) throws PssInternalException;

	public abstract String getInstrumentationDialogId(Parameters parameters) throws PssInternalException;

	/**
	 * Maps only the exact string "Oracle Application Servlet V12" to the OA enum's text. Every
	 * other input comes back unchanged.
	 */
	public static String getFixedApplicationType(String applicationType) {
		if(applicationType.equals("Oracle Application Servlet V12")) {
			return WebApplicationTypeEnum.OA.toString();
		}
		return applicationType;
	}

	/**
	 * Example: with this application named as the OA type and a version "12.1" present, the OA
	 * type returns true. "Siebel" then returns false because the names differ. A type absent from
	 * the list, or null, returns true.
	 */
	public boolean isApplicationTypeRelevant(String applicationType) throws PssInternalException {
		if(applicationType == null) {
			return true; // empty applicationType should be ignored/relevant.
		}
		applicationType = getFixedApplicationType(applicationType);
		if(!APPLICATION_TYPES.contains(applicationType)) {
			return true; // supports all applicationType that are not in our list.
		}
		if(this.getName().equals(applicationType)) {
			// OA counts as relevant only if at least one configured version name starts with
			// "12.". With no versions at all the answer is false.
			if(WebApplicationTypeEnum.OA.toString().equals(applicationType)) {
				for(ApplicationVersion applicationVersion : getApplicationVersions()) {
					if(applicationVersion.getName().startsWith("12.")) {
						return true;
					}
				}
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return m_name;
	}
}
