/*
 * Builds a JDOM "application" element that describes either a saved environment or an application
 * type that has no environment yet. The constructor chooses the path: with no environment, tiers
 * and connections come from the type's templates, plus an optional storage tier; with an
 * environment, its own tiers, connections, proxy and database vendor are used. toXml adds the
 * tiers first, because addTier raises the action-item and has-instances flags that are written as
 * attributes afterwards. On the type path, m_storage is filled while tiers are added and is read
 * again when connections are added, so tiers must come before connections.
 */
package com.sydalia.infra.applications.core;

import com.sydalia.infra.applications.ApplicationsConsts;
import com.sydalia.infra.applications.core.custom.ApplicationDraw;
import com.sydalia.infra.applications.core.install.InstallRecommends;
import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbAppTiers;
import com.sydalia.infra.db.DbApplicationApptier;
import com.sydalia.infra.db.DbApplicationApptiers;
import com.sydalia.infra.db.DbApplicationConnection;
import com.sydalia.infra.db.DbApplicationConnections;
import com.sydalia.infra.db.DbApplicationType;
import com.sydalia.infra.db.DbApptiersConnection;
import com.sydalia.infra.db.DbApptiersConnections;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstallRecommends;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.tree.core.TreeNodeRoot;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.web.setup.components.RegisteredProductWeb;

import org.jdom.Element;

/**
 * Details of application (tiers, connections).
 * Supports creation of application by existing and available types.
 */
public class ApplicationDetails
{
	// Elements
	public final static String ACTION_ITEMS = "action-items";
	public final static String APPLICATION = "application";
	public static final String APPTIERS = "apptiers";
	public static final String CONNECTION = "connection";
	public final static String PRODUCER = "producer";
	public final static String CONSUMER = "consumer";

	/**
	 * On the existing-environment path this is taken from the environment; moveOaToLast reads its
	 * type string.
	 */
	private DbApplicationType m_type;
	private String m_dbVendor;
	private DbEnvironment m_dbEnvironment;
	/**
	 * Passed to each TierData, and only on the existing-environment path.
	 */
	private boolean m_isClusterForEmptyApptier;
	private TreeNodeRoot m_nodeRoot;
	private UserPermissionsManager m_user;
	/**
	 * Reset at the start of each toXml and raised by addTier when any tier reports action items.
	 */
	private boolean m_applicationActionItems;
	/**
	 * Raised by addTier once any added tier is non-empty; written as the "has-instances"
	 * attribute.
	 */
	private boolean m_instanceExists = false;
	private UiLanguage m_language;
	/**
	 * Gathers storage indications from template tiers; used only when no environment is given.
	 */
	private ApplicationDetailsStorage m_storage;
	
	/**
	 * Constructor - application by type.
	 * @param type - type to create (null for no existing application).
	 */
	public ApplicationDetails(DbApplicationType type, String dbVendor, int userId, UiLanguage language) throws PssInternalException
	{
		m_type = type;
		m_dbVendor = dbVendor;
		m_user = new UserPermissionsManager(userId);
		m_language = language;
		m_storage = new ApplicationDetailsStorage();
	}

	/**
	 * Constructor - existing application.
	 */
	public ApplicationDetails(DbEnvironment dbEnvironment, boolean isClusterForEmptyApptier, TreeNodeRoot nodeRoot, int userId, UiLanguage language) throws PssInternalException
	{
		m_dbEnvironment = dbEnvironment;
		m_type = m_dbEnvironment.getApplicationType();
		m_isClusterForEmptyApptier = isClusterForEmptyApptier;
		m_nodeRoot = nodeRoot;
		m_user = new UserPermissionsManager(userId);
		m_language = language;
		m_storage = new ApplicationDetailsStorage();
	}

	/**
	 * Extracts XML element.
	 */
	public Element toXml() throws PssInternalException
	{
		// Recomputed on each call; m_instanceExists is not reset here, so once it is true it stays
		// true.
		m_applicationActionItems = false;
		Element application = new Element(APPLICATION);
		if (m_type != null)
		{
			application.setAttribute("application-type", m_type.getName());
		}
		addExistingDetails(application);
		Element apptiers = new Element(APPTIERS);
		application.addContent(apptiers);
		handleTiers(apptiers);
		// Written only after handleTiers, because the flag is raised while tiers are added.
		application.setAttribute(ACTION_ITEMS, Boolean.toString(m_applicationActionItems));
		application.setAttribute("has-instances", Boolean.toString(m_instanceExists));
		// Connection elements become direct children of application, after apptiers; on the type
		// path this relies on m_storage already filled by handleTiers.
		handleConnections(application);
		return application;
	}

	/**
	 * Adds existing details.
	 */
	private void addExistingDetails(Element application) throws PssInternalException
	{
		if (m_dbEnvironment == null)
		{
			return;
		}
		application.setAttribute("application-id", Integer.toString(m_dbEnvironment.getId()));
		application.setAttribute("application-name", m_dbEnvironment.getName());
		application.setAttribute("proxy-alias", m_dbEnvironment.getProxy().getAlias());
		// True only when the user has administrate-view permission on the "IN" technology resource
		// and the environment has at least one web-technology instance.
		application.setAttribute("locations", Boolean.toString(isLocationsEnabled()));
		String vendor = getExistingVendor();
		if (vendor != null)
		{
			application.setAttribute("db-vendor", vendor);
		}
	}

	private boolean isLocationsEnabled() throws PssInternalException
	{
		if (!m_user.hasPermission(UserPermissionsManager.RESOURCE_TYPE_TECHNOLOGY, "IN", new Permission[]{UserPermissionsManager.ADMINISTRATE_VIEW}))
		{
			return false;
		}
		if (DbInstances.loadByEnvironment(m_dbEnvironment, true).filterByTechnology(RegisteredProductWeb.TECHNOLOGY_WEB).size() == 0)
		{
			return false;
		}
		return true;
	}

	/**
	 * @return current vendor. If vendor exist as a tier.
	 */
	private String getExistingVendor() throws PssInternalException
	{
		// The first database-technology tier in tier order gives the vendor text; if there is
		// none, null is returned and the "db-vendor" attribute is left out.
		for (DbAppTier dbAppTier: m_dbEnvironment.getTiersSortedByOrder())
		{
			TechnologyCode technologyCode = dbAppTier.getTechnologyCode();
			if (technologyCode.isDatabase())
			{
				return technologyCode.getResourceText();
			}
		}
		return null;
	}

	/**
	 * Handles tiers (exiting or by type).
	 */
	private void handleTiers(Element tiers) throws PssInternalException
	{
		if (m_dbEnvironment == null)
		{
			handleTiersByType(tiers);
		}
		else
		{
			handleTiersByExisting(tiers);
		}
	}

	/**
	 * Handles exiting tiers.
	 */
	private void handleTiersByExisting(Element apptiers) throws PssInternalException
	{
		// The recommendations are loaded once and shared by every TierData built below.
		InstallRecommends recommends = InstallRecommends.loadByApplication(m_dbEnvironment);
		@SuppressWarnings("unused")
		DbInstallRecommends dbInstallRecommends = DbInstallRecommends.loadByApplication(m_dbEnvironment);
		DbAppTiers dbAppTiers = m_dbEnvironment.getTiersSortedByName();
		// Tiers are sorted by name, then the OA tier moves to the end, then the OS tier moves
		// after it, so OS ends last: A, OA, B, OS becomes A, B, OA, OS.
		moveOaToLast(dbAppTiers);
		moveOsToLast(dbAppTiers);
		for (DbAppTier dbAppTier : dbAppTiers)
		{
			// Tiers with auto-added technology are left out of the XML, so they also never affect
			// the action-item or has-instances flags.
			if (dbAppTier.getTechnologyCode().isAutoAdded())
			{
				continue;
			}
			TierData apptier = new TierData(dbAppTier, recommends, m_nodeRoot, m_isClusterForEmptyApptier, m_language);
			addTier(apptiers, apptier);
		}
	}

	/**
	 * Moves operating system tier to last.
	 */
	private void moveOsToLast(DbAppTiers dbAppTiers) throws PssInternalException
	{
		DbAppTier os = null;
		for (DbAppTier dbAppTier : dbAppTiers)
		{
			// Only the first matching tier is moved; any further OS tiers keep their place.
			if (RegisteredProductInsight.TECHNOLOGY_OS.equals(dbAppTier.getTechnologyCode()))
			{
				os = dbAppTier;
				break;
			}
		}
		if (os == null)
		{
			return;
		}
		dbAppTiers.remove(os);
		dbAppTiers.addLast(os);
	}

	/**
	 * Moves oracle apps to last (to be later when showing all tiers).
	 */
	private void moveOaToLast(DbAppTiers dbAppTiers) throws PssInternalException
	{
		// Only applies to application types whose type string matches exactly; other types keep
		// the name order.
		if (!m_type.getType().equals("Oracle Application Servlet V12"))
		{
			return;
		}
		DbAppTier oa = null;
		for (DbAppTier dbAppTier : dbAppTiers)
		{
			// Tiers without an original template tier are skipped; the match is on the template
			// tier's id.
			if (dbAppTier.getOriginalApptierApplication() != null && dbAppTier.getOriginalApptierApplication().getId() == ApplicationsConsts.APPTIER_OA_OA)
			{
				oa = dbAppTier;
				break;
			}
		}
		if (oa == null)
		{
			return;
		}
		dbAppTiers.remove(oa);
		dbAppTiers.addLast(oa);
	}
	
	/**
	 * Handles predefined tiers.
	 */
	private void handleTiersByType(Element xml) throws PssInternalException
	{
		// Each template tier, in sorted order, is added to the XML and fed to the storage
		// indications in that same order.
		DbApplicationApptiers tiers = DbApplicationApptiers.loadByTypeSorted(m_type);
		for (DbApplicationApptier dbApplicationApptier : tiers)
		{
			TierData tier = new TierData(dbApplicationApptier, m_dbVendor, m_language);
			addTier(xml, tier);
			m_storage.updateStorageIndications(dbApplicationApptier, m_dbVendor);
		}
		// Called only after every template tier has been seen, because isAdd depends on all of
		// their indications.
		addStorage(xml, tiers);
	}

	/**
	 * Add storage if needed.
	 */
	private void addStorage(Element xml, DbApplicationApptiers tiers) throws PssInternalException
	{
		if (!m_storage.isAdd())
		{
			return;
		}
		// The storage tier is built only from the language and placed at a free spot worked out
		// against the template tiers.
		TierData tier = new TierData(m_language);
		ApplicationDraw.setApptierFreeLocation(tier, tiers, false);
		addTier(xml, tier);
	}

	/**
	 * Adds tier to application element and updates indications for action item and instances exists.
	 */
	private void addTier(Element application, TierData tier) throws PssInternalException
	{
		application.addContent(tier.toXml());
		// Both flags are only ever raised here and never cleared.
		if (tier.hasActionItems())
		{
			m_applicationActionItems = true;
		}
		if (!tier.isEmpty())
		{
			m_instanceExists = true;
		}
	}

	private void handleConnections(Element application) throws PssInternalException
	{
		if (m_dbEnvironment == null)
		{
			handleConnectionsByType(application);
		}
		else
		{
			handleConnectionsByExisting(application);
		}
	}

	/**
	 * Add existing connections
	 */
	private void handleConnectionsByExisting(Element application) throws PssInternalException
	{
		for (DbApptiersConnection dbApptiersConnection : DbApptiersConnections.loadByEnvironment(m_dbEnvironment))
		{
			// Producer and consumer are written as the ids of the environment's own tiers.
			addConnection(application, dbApptiersConnection.getProducer().getId(), dbApptiersConnection.getConsumer().getId());
		}
	}

	private void handleConnectionsByType(Element application) throws PssInternalException
	{
		for (DbApplicationConnection dbApplicationConnection : DbApplicationConnections.loadByType(m_type))
		{
			addConnection(application, dbApplicationConnection.getProducer().getId(), dbApplicationConnection.getConsumer().getId());
		}
		// Must agree with the isAdd result used in addStorage; it adds one connection with
		// producer -1 and the storage database tier as consumer, for example producer "-1",
		// consumer "7" for database tier 7.
		if (m_storage.isAdd())
		{
			addConnection(application, -1, m_storage.getDatabaseTier().getId());
		}
	}

	private void addConnection(Element application, int producer, int consumer)
	{
		Element connection = new Element(CONNECTION);
		application.addContent(connection);
		connection.setAttribute(PRODUCER, Integer.toString(producer));
		connection.setAttribute(CONSUMER, Integer.toString(consumer));
	}

}
