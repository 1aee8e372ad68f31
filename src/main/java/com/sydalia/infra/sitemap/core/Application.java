/*
 * Application models one environment of the site map and the tiers under it, and turns them into a
 * parameter set for XML and print output. A caller builds it with an id and feeds each database
 * row to load, which fills the scalar fields and adds a Tier per row. loadInstance, loadOs,
 * loadVm, loadOa and loadConnection then enrich the flags and tiers, and
 * updateTechnologiesAndTiersString builds the summary strings. getParameters builds its Parameters
 * only on the first call and reuses them after, so every loader must run before anything that
 * reads the parameters (getInstanceApplicationTier, print). add and updateInstanceTier write
 * changes back through EntityApplication and Tier.
 */
package com.sydalia.infra.sitemap.core;

import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.parameters.list.ObjectWithParametersAndExtensionInterface;
import com.sydalia.infra.parameters.list.ObjectWithParametersList;
import com.sydalia.infra.setup.core.entities.EntityApplication;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.sitemap.SiteMapLogger;
import com.sydalia.infra.tree.core.I3Instance;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeEnvironment;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessageConstants;
import com.sydalia.shared.util.xml.XmlStreamWriter;
import com.sydalia.shared.util.xml.syntax.XmlSyntaxRowset;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.LinkedList;

import org.jdom.Element;

/**
 * Ordering uses the name while equals and hashCode use the id, so two applications with the same
 * name but different ids sort as equal yet are unequal.
 */
public class Application implements Comparable<Application>, ObjectWithParametersAndExtensionInterface {

	/**
	 * Error number raised by updateInstanceTier when an instance being connected already sits in
	 * one of this application's tiers.
	 */
	public static final int ERROR_ALREADY_EXISTS = 11131;

	public static final String ENVIRONMENT = "environment";
	
	/**
	 * Column keys read from row maps, also used as parameter names in getParameters.
	 */
	public static final String ID = "ENV_ID";
	public static final String ID_IN_PROXY = "ENV_ID_IN_PROXY";
	private static final String TID = "ENV_TID";
	public static final String NAME = "ENV_NAME";
	private static final String CORRELATION = "CORRELATION_TYPE";
	private static final String TAC = "TAC_APPLICATION";
	public static final String TAC_NAME = "TAC_APPLICATION_NAME";
	private static final String NETWORK = "ACTIVE_NETWORK_AGENTS";
	private static final String OS = "OS_INDICATOR";
	private static final String VM = "VM_INDICATOR";
	private static final String STORAGE = "STORAGE_INDICATOR";
	public static final String TPM_VERSION_HIGH = "TPM_VERSION";
	public static final String TPM_VERSION_LOW = "TPM_VERSION_LOW";
	public static final String ENVIRONMENT_FREE_TEXT1 = "ENVIRONMENT_FREE_TEXT1";
	public static final String ENVIRONMENT_FREE_TEXT2 = "ENVIRONMENT_FREE_TEXT2";
	public static final String ENVIRONMENT_FREE_TEXT3 = "ENVIRONMENT_FREE_TEXT3";
	public static final String ENVIRONMENT_FREE_TEXT4 = "ENVIRONMENT_FREE_TEXT4";
	public static final String ENVIRONMENT_FREE_TEXT5 = "ENVIRONMENT_FREE_TEXT5";

	public static final String APPLICATION_TYPE_NAME = "APPLICATION_TYPE_NAME"; 
	
	public static final String APPLICATION_TIERS = "ENVIRONMENT_APPTIERS";
	public static final String ENVIRONMENT_TECHNOLOGIES = "ENVIRONMENT_TECHNOLOGIES";

	private static final String PRODUCT_INSTALLED_ALERTS = "INSTALLED_INDICATOR_ALERTS";
	private static final String PRODUCT_INSTALLED_INSIGHT = "INSTALLED_INDICATOR_INSIGHT";
	private static final String PRODUCT_INSTALLED_FORESIGHT = "INSTALLED_INDICATOR_FORESIGHT";
	
	private static final String PROXY_ID = "PROXY_ID";
	public static final String PROXY_NAME = "PROXY_NAME";
	private static final String PROXY_URL = "PROXY_GUI_URL";

	private static final String ALERTS_STATUS = "ALERT_STATUS";
	private static final String ALERTS_STATUS_TOOLTIP = "ALERT_STATUS_TOOLTIP";
	
	/**
	 * Element name that wraps the tier list written by printExtension.
	 */
	private static final String TIERS = "app-tiers";
	
	/**
	 * Set by the id constructor or by add; stays 0 for an application built by name until add
	 * succeeds.
	 */
	private int m_id;
	private int m_idInProxy;
	private String m_name;
	private String m_correlation;
	private String m_applicationName;
	private String m_tac;
	/**
	 * Filled only by updateTechnologiesAndTiersString and null before it runs; copied into
	 * APPLICATION_TIERS and ENVIRONMENT_TECHNOLOGIES.
	 */
	private String m_tiersString;
	private String m_technologiesString;
	
	/**
	 * The loaders below only ever switch these flags from false to true; only setStorage can clear
	 * one.
	 */
	private boolean m_network = false;
	private boolean m_os = false;
	private boolean m_vm = false;
	private boolean m_storage = false;
	protected boolean m_installedAlerts = false;
	protected boolean m_installedInsight = false;
	protected boolean m_installedForesight = false;
	
	private String m_freeText1;
	private String m_freeText2;
	private String m_freeText3;
	private String m_freeText4;
	private String m_freeText5;

	/**
	 * Tiers keyed by tier id; a later row with the same id replaces the earlier Tier.
	 */
	private HashMap<Integer, Tier> m_tiers = new HashMap<Integer, Tier>();
	private DbProxy m_proxy;
	
	private UiLanguage m_uiLanguage;
	
	/**
	 * Built on the first getParameters call and returned unchanged afterwards.
	 */
	private Parameters m_parameters;

	/**
	 * Set only by the id constructor; the name constructor leaves it false.
	 */
	private boolean m_includeEmpty;
	
	/**
	 * Used when reading applications from rows; m_proxy and the other fields stay unset until load
	 * runs.
	 */
	public Application(int id, UiLanguage uiLanguage, boolean includeEmpty) {
		SiteMapLogger.fine("env created " + id);
		m_id = id;
		m_uiLanguage = uiLanguage;
		m_includeEmpty = includeEmpty;
	}
	
	/**
	 * Used to create a new application through add; m_id stays 0 here.
	 */
	public Application(String name, DbProxy proxy, UiLanguage uiLanguage) {
		SiteMapLogger.fine("env created " + name);
		m_name = name;
		m_proxy = proxy;
		m_uiLanguage = uiLanguage;
	}

	/**
	 * Sets the name even when the permission check fails, then applies the rest of the row only if
	 * shouldLoad allows it, and returns whether it did.
	 */
	public boolean load(int userId, HashMap<String, String> row, Permission permission) throws PssInternalException {
		this.m_name = row.get(Application.NAME);
		String environmentUserId = row.get("USER_ID");
		if (shouldLoad(userId, environmentUserId, permission)) {
			load(row);
			return true;
		}
		return false;
	}
	
	/**
	 * Each call overwrites the scalar fields, so with several rows for one environment the last
	 * row wins, while tiers accumulate. Integer.parseInt throws NumberFormatException if the TID
	 * value is missing or not numeric.
	 */
	private void load(HashMap<String, String> row) throws PssInternalException {
		String idInProxy = row.get(Application.TID);
		m_idInProxy = Integer.parseInt(idInProxy);
		m_name = row.get(Application.NAME);
		m_proxy = new DbProxy(row, "");
		m_correlation = row.get(Application.CORRELATION);
		m_applicationName = row.get(Application.APPLICATION_TYPE_NAME);
		// A missing application type becomes an empty string, so APPLICATION_TYPE_NAME is never
		// null in the parameters.
		if (m_applicationName == null) {
			m_applicationName = "";
		}
		m_tac = row.get(Application.TAC);
		// Rows without a tier id still load the environment fields but add no tier.
		Integer tierId = Tier.extractId(row);
		if (tierId != null) {
			SiteMapLogger.fine("tier created " + tierId + " in " + m_id);
			Tier tier = new Tier(this, row);
			m_tiers.put(tierId, tier);
		}
		
		m_freeText1 = row.get(Application.ENVIRONMENT_FREE_TEXT1);
		m_freeText2 = row.get(Application.ENVIRONMENT_FREE_TEXT2);
		m_freeText3 = row.get(Application.ENVIRONMENT_FREE_TEXT3);
		m_freeText4 = row.get(Application.ENVIRONMENT_FREE_TEXT4);
		m_freeText5 = row.get(Application.ENVIRONMENT_FREE_TEXT5);
	}

	/**
	 * A null user id skips the check. load passes an int, which autoboxes to a non-null value, so
	 * on that path the user is always loaded and checked against the environment resource for
	 * m_id.
	 */
	private boolean shouldLoad(Integer userId, String environmentUserId, Permission permission) throws PssInternalException {
		if (userId == null) {
			return true;
		}
		User user = User.loadById(userId);
		return user.hasPermission(permission,	ResourceTypeEnvironment.getInstance().getResourceById(m_id));
	}

	/**
	 * An unknown tier id is only logged. Network detection still runs on the instance either way.
	 */
	public void loadInstance(I3Instance instance, int tierId) throws PssInternalException {
		Tier tier = m_tiers.get(tierId);
		if (tier != null) {
			tier.loadInstance(instance);
		} else {
			SiteMapLogger.fine("instance tier not found " + tierId + " in env " + m_id);
		}
		
		handleNetwork(instance);
	}

	/**
	 * Once the network flag is true, later instances are not inspected. Otherwise it reads the
	 * INSTALLATIONS parameter and lets Tier.checkInstallation decide whether the network
	 * installation is listed.
	 */
	private void handleNetwork(I3Instance instance) throws PssInternalException {
		if (m_network) {
			return;
		}
		
		Parameters parameters = instance.getAddtionalParameters(false);
		if (parameters == null) {
			return;
		}
		String installations = parameters.getParameterValue("INSTALLATIONS", true);
		m_network = Tier.checkInstallation(installations, RegisteredProductInsight.INSTALLATION_NETWORK);
	}

	/**
	 * Maps true to "1" and false to "0".
	 */
	public static String getInstallationIndication(boolean indication) {
		String value = "0";
		if (indication) {
			value = "1";
		}
		
		return value;
	}

	/**
	 * Returns true when no tier reports content, including when there are no tiers at all.
	 */
	protected boolean isEmpty() throws PssInternalException {
		for (Tier tier : m_tiers.values()) {
			if (!tier.isEmpty()) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Integer.parseInt throws if the ENV_ID column is absent or not numeric.
	 */
	public static int getId(HashMap<String, String> row) throws PssInternalException {
		return Integer.parseInt(row.get(ID));
	}

	public static int getId(Element xml) throws PssInternalException {
		return Integer.parseInt(xml.getChildText(ID));
	}

	/**
	 * Any value other than "0" sets the flag, and once set it stays set, so across rows the result
	 * is an OR of all rows.
	 */
	public void loadOs(HashMap<String, String> row) throws PssInternalException {
		if (m_os) {
			return;
		}
			
		if (row.get(OS).equals("0")) {
			return;
		}

		m_os = true;
	}
	
	/**
	 * Same rule as loadOs for the VM indicator: any value but "0" sets the flag for good.
	 */
	public void loadVm(HashMap<String, String> row) throws PssInternalException {
		if (m_vm) {
			return;
		}
			
		if (row.get(VM).equals("0")) {
			return;
		}

		m_vm = true;
	}

	/**
	 * Marks the row's tier as having OA; a row whose tier is not loaded is only logged.
	 */
	public void loadOa(HashMap<String, String> row) throws PssInternalException {
		int tierId = Tier.extractId(row);
		Tier tier = m_tiers.get(tierId);
		if (tier != null) {
			tier.setOa();
		} else {
			SiteMapLogger.fine("oa tier not found " + tierId + " in env " + m_id);
		}
	}
	
	/**
	 * Passes the row to its tier to record a connection; unknown tiers are logged and skipped.
	 */
	public void loadConnection(HashMap<String, String> row) throws PssInternalException {
		int tierId = Tier.extractId(row);
		Tier tier = m_tiers.get(tierId);
		if (tier != null) {
			tier.loadConnection(row);
		} else {
			SiteMapLogger.fine("connection tier not found " + tierId + " in env " + m_id);
		}
	}
	
	@Override
	public int compareTo(Application env) {
		return m_name.compareTo(env.m_name);
	}

	public String toString() {
		EnhancedList<Tier> tiers = new EnhancedList<Tier>();
		tiers.addAll(m_tiers.values());
		return "application " + m_id + " " + m_name + "\n" + tiers.toNiceString("\n");
	}

	/**
	 * Builds a row element holding the environment parameters followed by the content of the first
	 * tier that matches the instance. Tiers are first asked with contains set to true, and only if
	 * none answers are they asked again with it false; null means neither pass matched. This calls
	 * getParameters through updateEnvironmentDetails, which fixes the cached parameters.
	 */
	public Element getInstanceApplicationTier(DbInstance dbInstance, UiLanguage uiLanguage) throws PssInternalException {
		Element application = new Element("row");
		updateEnvironmentDetails(application);
		
		Element tier = getInstanceApplicationTier(dbInstance, true);
		if (tier == null) {
			tier = getInstanceApplicationTier(dbInstance, false);
		}
		if (tier == null) {
			return null;
		}
		
		// removeContent detaches the tier element's children, so they move into the row rather
		// than being copied.
		application.addContent(tier.removeContent());

		return application;
	}

	/**
	 * Returns the first non-null answer in HashMap iteration order, which is not defined, so when
	 * several tiers match, which one wins is not fixed.
	 */
	private Element getInstanceApplicationTier(DbInstance dbInstance, boolean contains) throws PssInternalException {
		for (Tier tier : m_tiers.values()) {
			Element xml = tier.getInstanceApplicationTier(dbInstance, contains);
			if (xml != null) {
				return xml;
			}
		}
		return null;
	}

	/**
	 * Resolves the tier by the APPTIER_NAME child of the instance element and throws
	 * InfraException when no loaded tier has that name.
	 */
	public Tier getNewInstanceTier(DbInstance dbInstance, Element instance, Tier prevTier) throws PssInternalException {
		String tierName = instance.getChildText("APPTIER_NAME");
		Tier tier  = getTier(tierName);
		if (tier == null) {
			throw new InfraException(null, "tier " + tierName + " not found in application " + m_name);
		}
		
		return tier;
	}
	
	/**
	 * Returns the first tier whose contains accepts the instance, or null.
	 */
	public Tier getInstanceTier(DbInstance dbInstance) throws PssInternalException {
		for (Tier tier : m_tiers.values()) {
			if (tier.contains(dbInstance)) {
				return tier;
			}
		}
		return null;
	}

	/**
	 * Delegates to the typed overload, which compares ids only.
	 */
	public boolean equals(Object obj) {
		return equals((Application)obj);
	}

	public boolean equals(Application env) {
		return m_id == env.m_id;
	}
	
	public int hashCode() {
		return m_id;
	}

	public String getName() {
		return m_name;
	}

	/**
	 * Loads the environment from the database on each call instead of using the loaded fields.
	 */
	public DbEnvironment getDbEnvironment() throws PssInternalException {
		return DbEnvironment.loadById(m_id, true);
	}

	public String getSmartLinkCorrelation() {
		return m_correlation;
	}

	/**
	 * Loads the instance once and collects each tier's suitable-tier element; the rowset is empty
	 * when no tier contributes.
	 */
	public Element getSuitableTiers(int instanceId, UiLanguage uiLanguage) throws PssInternalException {
		DbInstance dbInstance = DbInstance.loadById(instanceId, true);
		Element application = new Element("rowset");
		for (Tier tier : m_tiers.values()) {
			Element xml = tier.getSuitableTiers(dbInstance, uiLanguage);
			if (xml != null) {
				application.addContent(xml);
			}
		}
		return application;
	}

	/**
	 * Returns the live map, so callers that change it change this application.
	 */
	public HashMap<Integer, Tier> getTiers() {
		return m_tiers;
	}

	public Tier getTier(int tierId) {
		return m_tiers.get(tierId);
	}

	/**
	 * Refuses an existing name with error 11136 and the name as parameter. On success it creates
	 * the environment through the proxy and adopts the new database id.
	 */
	public void add() throws PssInternalException {
		EntityApplication entity = new EntityApplication(m_name);
		if (entity.getDbEnvironment(false) != null) {
			InfraException infraException = new InfraException(null, "application already exists");
			infraException.setErrorNumber(11136);
			infraException.setParameter("name", m_name);
			throw infraException;
		}
		DbEnvironment environment = entity.add(m_proxy, null, true, true);
		m_id = environment.getId();
	}

	/**
	 * Exact, case-sensitive name match; returns null when no tier has the name.
	 */
	private Tier getTier(String tierName) throws PssInternalException {
		for (Tier tier : m_tiers.values()) {
			if (tier.getName().equals(tierName)) {
				return tier;
			}
		}
		
		return null;
	}

	/**
	 * When connecting, an instance already in any tier is rejected. An unknown tier name fails
	 * with 11127 on disconnect, but on connect a new Tier is created and persisted first. The tier
	 * then applies the change.
	 */
	public void updateInstanceTier(DbInstance instance, boolean connect, String tierName, Boolean frontEnd, String tierAppDescription, boolean force, GuiApi guiApi, boolean synceConnectionState) throws PssInternalException {
		if (connect) {
			Tier dbTier = getInstanceTier(instance);
			if (dbTier != null) {
				InfraException infraException = new InfraException(null, "instance already exists in the application");
				infraException.setErrorNumber(ERROR_ALREADY_EXISTS);
				infraException.setParameter(Application.ENVIRONMENT, m_name);
				infraException.setParameter("instance", instance.getName());
				throw infraException;
			}
		}
		Tier tier = getTier(tierName);
		if (tier == null) {
			if (!connect) {
				InfraException infraException = new InfraException(null, "tier is not part of the environment");
				infraException.setErrorNumber(11127);
				throw infraException;
			}
			tier = new Tier(this, instance, tierName, frontEnd, tierAppDescription);
			tier.add();
		}
		tier.updateInstanceTier(instance, connect, force, guiApi, synceConnectionState);
		
		// Checked against a fresh database load rather than m_tiers, so if the change left the
		// environment with no tiers, the application is removed by name.
		if (getDbEnvironment().getTiersSortedByOrder().size() == 0) {
			// remove the application
			EntityApplication application = new EntityApplication(m_name);
			application.remove();
		}
	}

	public DbProxy getProxy() {
		return m_proxy;
	}

	public int getId() {
		return m_id;
	}

	public void setStorage(boolean storage) throws PssInternalException {
		this.m_storage = storage;
	}

	/**
	 * Collects every tier whose technology code equals the given one; the list is empty when none
	 * match.
	 */
	public LinkedList<Tier> getTiersByTechnology(TechnologyCode technologyCode) {
		LinkedList<Tier> tiers = new LinkedList<Tier>();
		
		for (Tier tier : m_tiers.values()) {
			if (tier.getTechnologyCode().equals(technologyCode)) {
				tiers.add(tier);
			}
		}
		
		return tiers;
	}

	/**
	 * Must run before the first getParameters call, because the strings are copied into the cached
	 * parameters there. Sets drop duplicates: two tiers of one technology give one technology
	 * entry but two tier names. Empty tiers count only when includeEmpty is true.
	 */
	public void updateTechnologiesAndTiersString(boolean includeEmpty) throws PssInternalException {
		EnhancedSet<String> tiersSet = new EnhancedSet<String>();
		EnhancedSet<String> technologiesSet = new EnhancedSet<String>();

		for (Tier tier : m_tiers.values()) {
			if (!tier.isEmpty() || includeEmpty) {
				String technologyText = tier.getTechnologyCode().getResourceText(m_uiLanguage);
				technologiesSet.add(technologyText);
				tiersSet.add(tier.getName());
			}
		}
		m_tiersString = tiersSet.toNiceString();
		m_technologiesString = technologiesSet.toNiceString();
	}

	/**
	 * Prints this single application under the environment tag by wrapping it in a fresh
	 * ObjectWithParametersList with default print data.
	 */
	public void print(PrintStream out) throws PssInternalException {
		ApplicationsPrintData data = new ApplicationsPrintData(false, "");
		ObjectWithParametersList<Application> applications = new ObjectWithParametersList<Application>();
		applications.printItem(Application.ENVIRONMENT, data, this, out, null);
	}

	private Element toXml() throws PssInternalException {
		return ParametersXml.toXml(getParameters(null), Application.ENVIRONMENT, new XmlSyntaxRowset());
	}

	/**
	 * Writes the tier list unless the print data asks for the environment level only. With
	 * m_includeEmpty false, empty tiers and tiers of excluded technologies are skipped; with it
	 * true every tier is printed, even an excluded one.
	 */
	@Override
	public void printExtension(PrintStream out, Object obj) throws PssInternalException {
		ApplicationsPrintData data = (ApplicationsPrintData) obj;
		if (!data.isEnvironmentLevelOnly()) {
			XmlStreamWriter.printXmlTagStart(out, TIERS, null);
			for(Tier tier : m_tiers.values()) {
				if (!m_includeEmpty && (tier.isEmpty() || data.isExcluded(tier.getTechnologyCode()))) {
					continue;
				}
				tier.print(out, false);
			}
			XmlStreamWriter.printXmlTagEnd(out, TIERS);
		}
	}

	/**
	 * Moves the children of the environment parameter XML into the given element.
	 */
	private void updateEnvironmentDetails(Element environment) throws PssInternalException {
		Element data = toXml();
		environment.addContent(data.removeContent());
	}

	/**
	 * The argument is ignored. Everything is read once into the cache, so flags or strings changed
	 * later are not reflected. m_proxy must be set, either through load or the name constructor.
	 */
	@Override
	public Parameters getParameters(Object obj) throws PssInternalException {
		if (m_parameters == null) {
			m_parameters = new Parameters();
			m_parameters.setParameter(ID, m_id);
			m_parameters.setParameter(ID_IN_PROXY, m_idInProxy);
			m_parameters.setParameter(CORRELATION, m_correlation);
			m_parameters.setParameter(APPLICATION_TYPE_NAME, m_applicationName);
			m_parameters.setParameter(TAC, m_tac);
			m_parameters.setParameter(NETWORK, Application.getInstallationIndication(m_network));
			m_parameters.setParameter(OS, DbField.toIndication(m_os));
			m_parameters.setParameter(VM, DbField.toIndication(m_vm));
			m_parameters.setParameter(STORAGE, DbField.toIndication(m_storage));
			m_parameters.setParameter(TPM_VERSION_HIGH, "9.6.3");
			m_parameters.setParameter(TPM_VERSION_LOW, "9.6.3");
			m_parameters.setParameter(ENVIRONMENT_FREE_TEXT1, m_freeText1);
			m_parameters.setParameter(ENVIRONMENT_FREE_TEXT2, m_freeText2);
			m_parameters.setParameter(ENVIRONMENT_FREE_TEXT3, m_freeText3);
			m_parameters.setParameter(ENVIRONMENT_FREE_TEXT4, m_freeText4);
			m_parameters.setParameter(ENVIRONMENT_FREE_TEXT5, m_freeText5);
			m_parameters.setParameter(PRODUCT_INSTALLED_ALERTS, DbField.toIndication(m_installedAlerts));
			m_parameters.setParameter(PRODUCT_INSTALLED_INSIGHT, DbField.toIndication(m_installedInsight));
			m_parameters.setParameter(PRODUCT_INSTALLED_FORESIGHT, DbField.toIndication(m_installedForesight));
			
			m_parameters.setParameter(PROXY_NAME, m_proxy.getAlias());
			m_parameters.setParameter(PROXY_URL, m_proxy.getUrl());
			
			// The alert status is always the none status here, with its tooltip in the UI
			// language.
			m_parameters.setParameter(ALERTS_STATUS, AlertStatus.NONE_STATUS.getStatusIconCode());
			m_parameters.setParameter(ALERTS_STATUS_TOOLTIP, AlertStatus.NONE_STATUS.getStatusToolTip(m_uiLanguage));
			
			m_parameters.setParameter(APPLICATION_TIERS, m_tiersString);
			m_parameters.setParameter(ENVIRONMENT_TECHNOLOGIES, m_technologiesString);
			
			m_parameters.setParameter(PROXY_ID, m_proxy.getId());
			m_parameters.setParameter(Application.NAME, m_name);
			m_parameters.setParameter("ENVIRONMENT_PROXY_ID", m_proxy.getId());
			m_parameters.setParameter("ENVIRONMENT_PROXY_NAME", m_name);

			// With a non-empty TAC the display name comes from the UI constants under
			// ENVIRONMENT_TAC_ plus the code, for example ENVIRONMENT_TAC_X for code X; otherwise
			// it is empty.
			String tacName = "";
			if (!new EnhancedString(m_tac).isEmptyOrNull()) {
				tacName = new UiMessageConstants(m_uiLanguage).getConstant("ENVIRONMENT_TAC_" + m_tac);
			}	
			m_parameters.setParameter(TAC_NAME, tacName);
		}

		return m_parameters;
	}
}
