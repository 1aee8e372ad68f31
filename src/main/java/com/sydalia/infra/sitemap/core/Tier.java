package com.sydalia.infra.sitemap.core;

import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceAppTier;
import com.sydalia.infra.db.DbInstanceAppTiers;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.entities.EntityInstanceTier;
import com.sydalia.infra.setup.core.entities.EntityTier;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.ApplicationCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.sitemap.SiteMapLogger;
import com.sydalia.infra.tree.core.I3Instance;
import com.sydalia.infra.tree.core.I3InstanceNameComparator;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.insight.smartlink.correlation.Correlation;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.user.UserResponse;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequestMessageNotification;
import com.sydalia.shared.util.streams.DynamicBufferPrintStream;
import com.sydalia.shared.util.ui.ButtonType;
import com.sydalia.shared.util.ui.UiButtons;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlStreamWriter;
import com.sydalia.shared.util.xml.XmlUtility;
import com.sydalia.storage.setup.components.RegisteredProductStorage;
import com.sydalia.sybase.setup.components.RegisteredProductSybase;
import com.sydalia.web.setup.components.RegisteredProductWeb;

import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

import org.jdom.Element;

/**
 * a tier.
 *
 */
public class Tier
{
	/** name field for exception. */
	public static final String	EXCEPTION_PARAMETER_TIER					= "apptier";

	/** environment field for exception. */
	public static final String	EXCEPTION_PARAMETER_ENVIRONMENT	= "environment";

	/** removing smartlink from last instance of the tier. */
	public static final int		EXCEPTION_REMOVE_SMARTLINK_LAST_INSTANCE	= 11124;

	/** XML tag for a tier. */
	public static final String	TIER				= "app-tier";

	/** XML tag for the instances of a tier. */
	public static final String	INSTANCES			= "instances";

	/** id field. */
	private static final String	ID					= "APPTIER_ID";

	/** id in proxy field. */
	private static final String	ID_IN_PROXY			= "APPTIER_ID_IN_PROXY";

	/** id across sybase field. */
	private static final String	SYBASE_ID			= "APPTIER_SYBASE_ID";

	/** name field. */
	public static final String	NAME				= "APPTIER_NAME";

	/** technology. */
	private static final String	TECHNOLOGY			= "APPTIER_TECHNOLOGY";

	/** order field. */
	private static final String	ORDER				= "APPTIER_ORDER";

	/** tac order. */
	private static final String	TAC_ORDER			= "TAC_ORDER";

	/** spr/smt order. */
	private static final String	SPR_ORDER			= "SPR_ORDER";

	/** front end field. */
	private static final String	FRONTEND			= "APPTIER_FRONTEND";

	/** application field. */
	private static final String	APPLICATION			= "APPLICATION";

	/** spr product supported field. */
	private static final String	SPR_SUPPORT			= "SPR_SUPPORT";

	/** connections of a tier. */
	private static final String	CONSUMERS			= "consumers";

	/** connection. */
	private static final String	CONSUMER			= "consumer";

	/** consumer id field. */
	private static final String	CONSUMER_ID			= "CONSUMER_ID";

	/** tag for including instance condition element. */
	public static final String	INCLUDING_INSTANCE	= "APPTIER_INCLUDING_INSTANCE";

	/** new tier flag. */
	private static final String	NEW_TIER			= "APPTIER_IS_NEW";

	/** environment. */
	private Application			m_environment;

	/** id. */
	private Integer				m_id;

	/** tier id in Proxy. */
	private int					m_idInProxy;

	/** name. */
	private String				m_name;

	/** order field. */
	private String				m_order;

	/** order in TAC. */
	private int					m_tacOrder;

	/** order for spr/smt. */
	private int					m_sprOrder;

	/** front end flag. */
	private boolean				m_frontEnd;

	/** application field. */
	private String				m_application;

	/** technology field. */
	private TechnologyCode		m_technologyCode;

	/** sybase tier id, when this is an sy replication tier. */
	private String				m_idSybase;

	/** Indication: an instance of this tier has the web filters installation. */
	private boolean				m_indicationWwweb	= false;

	/** Indication: an instance of this tier has wwdyn installed. */
	private boolean				m_indicationWwdyn	= false;

	/** Indication: an instance of this tier has OA installed. */
	private boolean				m_indicationOroa	= false;

	/** Indication: an instance of this tier has extended information. */
	private boolean				m_webExtended		= false;

	/** tiers that this tier calls. */
	private LinkedList<Integer>	m_consumers			= new LinkedList<Integer>();

	/** instances of this tier. */
	private HashMap<Integer, I3Instance> m_instances = new HashMap<Integer, I3Instance>();

	/**
	 * Constructor to tier.
	 *
	 * @param environment
	 *            the environment.
	 * @param row
	 *            the tier attributes.
	 * @throws PssInternalException
	 *             in case of a failure.
	 */
	public Tier(Application environment, HashMap<String, String> row)
		throws PssInternalException
	{
		m_environment = environment;

		// load common attributes to tier and instances
		m_id = extractId(row);

		String idInProxy = row.get(ID_IN_PROXY);
		// A missing or non-numeric value throws NumberFormatException. SPR_ORDER and TAC_ORDER
		// below behave the same way.
		m_idInProxy = Integer.parseInt(idInProxy);
		m_name = row.get(Tier.NAME);
		m_application = row.get(APPLICATION);

		// load only for tier
		m_frontEnd = new DbField(row.get(FRONTEND)).getIndication();
		// The order is kept as the raw string and printed back unchanged.
		m_order = row.get(ORDER);
		m_sprOrder = Integer.parseInt(row.get(SPR_ORDER));
		m_tacOrder = Integer.parseInt(row.get(TAC_ORDER));
		String technology = row.get(TECHNOLOGY);
		m_technologyCode = RegisteredProducts.getInstance().produceTechnology(technology);

		// Must run after m_technologyCode is set, since the lookup branches on it. It asks the
		// environment for its tiers, so the environment's tier list must already hold the sybase
		// tiers or the id stays empty.
		m_idSybase = getSybaseTierIdFromReplication();
	}

	/**
	 * new tier constructor.
	 *
	 * @param environment
	 *            application.
	 * @param dbInstance
	 *            the instance.
	 * @param name
	 *            tier name.
	 * @param frontEnd
	 *            tier front end.
	 * @param application
	 *            application code.
	 * @throws PssInternalException
	 *             in case of a failure.
	 */
	public Tier(Application environment, DbInstance dbInstance, String name, Boolean frontEnd, String application)
		throws PssInternalException
	{
		// A null id marks the tier as new. getDbAppTier and print depend on this until add()
		// assigns the real id.
		m_id = null;

		m_environment = environment;
		m_name = name;

		// With no explicit application, the instance's application is used without validation. An
		// explicit one is checked against the instance's technology.
		if (application == null)
		{
			m_application = dbInstance.getApplication();
		}
		else
		{
			ApplicationCode.validate(application, dbInstance.getTechnologyCode());
			m_application = application;
		}

		m_frontEnd = false;
		if (frontEnd != null)
		{
			m_frontEnd = frontEnd;
		}

		m_technologyCode = dbInstance.getTechnologyCode();

		// Zero orders mean this tier is not a smartlink definition.
		m_tacOrder = 0; // new tiers have no TAC order assigned.
		m_sprOrder = 0;
		// This constructor leaves m_idInProxy, m_order and m_idSybase unset. m_order and
		// m_idSybase stay null, so print() writes no meaningful values for them.
		EntityTier.validateName(m_name, dbInstance.getName(), dbInstance.getTechnologyCode());
	}

	/**
	 * find the sybase tier id, for a sybase replication tier.
	 *
	 * @return sybase tier id.
	 * @throws PssInternalException
	 *             in case of a failure.
	 */
	private String getSybaseTierIdFromReplication()
		throws PssInternalException
	{
		// Non-replication tiers, and replication tiers in an environment with no sybase tier, keep
		// the empty string, which print() writes out as the sybase id.
		String idSybase = "";
		if (m_technologyCode.equals(RegisteredProductSybase.TECHNOLOGY_REPLICATION))
		{
			LinkedList<Tier> tiers = m_environment.getTiersByTechnology(RegisteredProductSybase.TECHNOLOGY_SYBASE);
			int size = tiers.size();
			if (size != 0)
			{
				// When several sybase tiers exist, only the first in the environment's list is
				// used. A different list order links the replication tier to a different sybase
				// tier.
				Tier sybaseTier = tiers.getFirst(); // can have more than 1. we will set the first one.
				idSybase = String.valueOf(sybaseTier.getId());
			}
		}
		return idSybase;
	}

	/**
	 * @param instance
	 *            the instance to load.
	 * @throws PssInternalException
	 *             in case of failure.
	 */
	public void loadInstance(I3Instance instance)
		throws PssInternalException
	{
		SiteMapLogger.fine("adding instance " + instance.getId() + " to " + m_id);
		m_instances.put(instance.getId(), instance);

		// Instances without additional parameters are still added to the tier, but they contribute
		// no installation or extended indications.
		Parameters parameters = instance.getAddtionalParameters(false); // 'parameters' can be null.
		if (parameters == null)
		{
			return;
		}

		// Must not be null, because checkInstallation calls indexOf on it.
		String installations = parameters.getParameterValue("INSTALLATIONS", true);
		// Each indication is sticky. Once one loaded instance sets it, later instances cannot
		// clear it.
		if (!m_indicationOroa)
		{
			m_indicationOroa = checkInstallation(installations, RegisteredProductOracle.INSTALLATION_OA);
		}
		if (!m_indicationWwdyn)
		{
			m_indicationWwdyn = checkInstallation(installations, RegisteredProductWeb.INSTALLATION_DYNAMIC_INSTRUMENTATION);
		}
		if (!m_indicationWwweb)
		{
			m_indicationWwweb = checkInstallation(installations, RegisteredProductWeb.INSTALLATION_FILTERS);
		}

		try
		{
			// work with upgrade- some instance might not have this property
			// value returned is false and it is OK.
			Boolean extended = parameters.getParameterValueAsBoolean("EXTENDED_INFORMATION", false);
			// A null result, which comes from instances whose parameters predate this property, is
			// treated as not extended.
			if (extended != null && extended)
			{
				m_webExtended = true;
			}
		}
		catch (Exception e)
		{
			SiteMapLogger.getLogger().fine("ignore - might not be upgraded yet", e);
		}

	}

	/**
	 * @param installations
	 *            installations string.
	 * @param product
	 *            the product.
	 * @return true if installed.
	 */
	public static boolean checkInstallation(String installations, Code product)
	{
		// This is a plain substring match, so a product code that is contained within another
		// installed code also counts as installed.
		if (installations.indexOf(product.getCode()) == -1)
		{
			return false;
		}
		return true;
	}

	/**
	 * @param indication
	 *            an indication.
	 * @return the installation indication in short format.
	 */
	public static short getInstallationIndication(boolean indication)
	{
		short value = 0;
		if (indication)
		{
			value = 1;
		}
		return value;
	}

	/**
	 * @return true if this tier is empty, false otherwise.
	 * @throws PssInternalException
	 *             in case of a failure.
	 */
	public boolean isEmpty()
		throws PssInternalException
	{
		// Storage tiers report non-empty even with no instances. All other tiers are empty exactly
		// when no instance is loaded.
		if (m_technologyCode.equals(RegisteredProductStorage.TECHNOLOGY_STORAGE))
		{
			return false; // storage tiers are never considered empty.
		}

		if (m_instances.size() == 0)
		{
			return true;
		}
		return false;

	}

	/**
	 * @param row
	 *            the database row.
	 * @return null if null return null id, if a number return a number id. error if characters found.
	 * @throws PssInternalException
	 *             in case of a failure.
	 */
	protected static Integer extractId(HashMap<String, String> row)
		throws PssInternalException
	{
		// if new or not included in sync, no tier id
		String id = row.get(ID);
		// A missing or empty id means the tier is not in the database yet. Any other value must
		// parse as an integer, or NumberFormatException is thrown.
		if (id == null || id.length() == 0)
		{
			return null;
		}

		// no new tier to be loaded by sync, so we might have an id.
		// it is strange if there is some junk of characters.
		int idValue = Integer.parseInt(id);
		return idValue;
	}

	/**
	 * @return the id. can be null if new tier, loaded as part of synchronization.
	 */
	public Integer getId()
	{
		return m_id;
	}

	/**
	 * @param row
	 *            connection of this tier to a consumer tier.
	 * @throws PssInternalException
	 *             in case of a failure
	 */
	public void loadConnection(HashMap<String, String> row)
		throws PssInternalException
	{
		int consumer = Integer.parseInt(row.get(CONSUMER_ID));
		// Duplicate consumer ids are not filtered out.
		m_consumers.add(consumer);
	}

	/**
	 * set Oa indication, loaded from instance of this tier.
	 *
	 * @throws PssInternalException
	 *             in case of a failure.
	 */
	public void setOa()
		throws PssInternalException
	{
		m_indicationOroa = true;

	}

	/**
	 * @return a string value for this tier.
	 */
	@Override
	public String toString()
	{
		EnhancedList<I3Instance> list = new EnhancedList<I3Instance>();
		list.addAll(m_instances.values());
		return "tier " + m_id + " " + m_name + "\n" + list.toNiceString("\n");
	}

	/**
	 * generate a tier element out of the instance. based on an instance, including the instance tier association flag.
	 *
	 * @param dbInstance  the instance.
	 * @param mustContain Indication for a must contain condition.
	 * @return the tier definition.
	 * @throws PssInternalException
	 *             in case of a failure.
	 */
	public Element getInstanceApplicationTier(DbInstance dbInstance, boolean mustContain)
		throws PssInternalException
	{
		if (mustContain)
		{
			I3Instance instance = m_instances.get(dbInstance.getId());
			// With mustContain set, only membership matters and the technology is not checked.
			// Without it, any instance of the same technology qualifies, except for the
			// other-technology case below.
			if (instance == null)
			{
				return null; // the tier does not include this instance;
			}
		}
		else
		{
			if (!m_technologyCode.equals(dbInstance.getTechnologyCode()))
			{
				return null; // the instance and tier are not from the same product
			}

			// Tiers of this technology match only the instance whose name equals the tier name.
			if (RegisteredProductInsight.TECHNOLOGY_OTHER.equals(m_technologyCode)) // special - other-tiers in FD belong only to 1 instance.
			{
				if (!dbInstance.getName().equals(m_name))
				{
					return null;
				}
			}
		}

		// generate description of the tier.
		Element tier = new Element(TIER);
		tier.addContent(new Element(INCLUDING_INSTANCE).setText(Boolean.toString(mustContain)));
		// Tiers generated from loaded state are always marked as not new.
		tier.addContent(new Element(NEW_TIER).setText("false"));

		setTierProperties(tier);
		return tier;
	}

	/**
	 * @return the name.
	 */
	public String getName()
	{
		return m_name;
	}

	/**
	 * @param dbInstance
	 *            the instance.
	 * @return true if this tier contains the instance. false otherwise.
	 * @throws PssInternalException
	 *             in case of a failure.
	 */
	public boolean contains(DbInstance dbInstance)
		throws PssInternalException
	{
		return m_instances.containsKey(dbInstance.getId());
	}

	/**
	 * equals relying on name. if this tier is equal to an other tier, it actually means that an attempt is made to create a tier which already exists.
	 * {@inheritDoc}
	 *
	 * @see Object#equals(Object)
	 */
	@Override
	public boolean equals(Object other)
	{
		// The cast throws ClassCastException for a non-Tier argument and a NullPointerException
		// for null, rather than returning false. Equality is environment plus name, consistent
		// with hashCode().
		return equals((Tier) other);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Built from the same two fields that equals(Tier) compares, so equal tiers always hash
		// alike. Changing either method alone breaks hashed collections of tiers.
		return (m_environment + " " + m_name).hashCode();
	}

	/**
	 * equals relying on name. if this tier is equal to an other tier, it actually means that an attempt is made to create a tier which already exists.
	 *
	 * @param other
	 *            the other tier to compare
	 * @return ture if the tiers have the same name
	 */
	public boolean equals(Tier other)
	{
		return m_environment.equals(other.m_environment) && m_name.equals(other.m_name);
	}

	/**
	 * the removal of an instance from the application tier is allowed only as long as the smart link definitions are not impacted.
	 *
	 * @throws PssInternalException
	 *             in case of a failure.
	 */
	public void verifyRemovalAllowed()
		throws PssInternalException
	{
		if (!isSmartLinkDefinedTac())
		{
			return;
		}

		// defined- are we going to loose the smart link assignment?
		if (m_instances.size() > 1)
		{
			return; // we are not going to be empty. it is OK to remove instance.
		}

		// we are going to loose the smart link assignment. error.
		InfraException e = new InfraException(null, "cannot remove last instance from smartlink");
		e.setErrorNumber(EXCEPTION_REMOVE_SMARTLINK_LAST_INSTANCE);
		e.setParameter(EXCEPTION_PARAMETER_TIER, m_name);
		e.setParameter(EXCEPTION_PARAMETER_ENVIRONMENT, m_environment.getName());
		throw e;
	}

	/**
	 * the tier is new in the sitemap.
	 *
	 * @throws PssInternalException
	 *             in case of a failure.
	 */
	public void add()
		throws PssInternalException
	{
		EntityTier appTier = new EntityTier(m_name, m_environment.getDbEnvironment(), m_technologyCode, m_application);
		appTier.setFrontEnd(m_frontEnd);
		// The persisted entity's id replaces the null id, after which getDbAppTier and print work.
		m_id = appTier.add(true).getId();
	}

	/**
	 * @return true if the tier is the smartlink definition of the environment, either for TAC or SMT.
	 * @throws PssInternalException
	 *             in case of a failure.
	 */
	public boolean isSmartLinkDefinedAny()
		throws PssInternalException
	{
		return isSmartLinkDefined(true, true);
	}

	/**
	 * @return true if the tier is the smartlink definition of the environment for TAC.
	 * @throws PssInternalException
	 *             in case of a failure.
	 */
	public boolean isSmartLinkDefinedTac()
		throws PssInternalException
	{
		return isSmartLinkDefined(true, false);
	}

	/**
	 * @return true if the tier is the smartlink definition of the environment for SMT.
	 * @throws PssInternalException
	 *             in case of a failure.
	 */
	public boolean isSmartLinkDefinedSmt()
		throws PssInternalException
	{
		return isSmartLinkDefined(false, true);
	}

	/**
	 * find out if the tier is a smartlink, TAC, SMT.
	 *
	 * @param checkTac if to check TAC.
	 * @param checkSmt
	 *     to check SMT.
	 * @return true - if smartlink according to the instructions.
	 * @throws PssInternalException in case of a failure.
	 */
	private boolean isSmartLinkDefined(boolean checkTac, boolean checkSmt)
		throws PssInternalException
	{
		boolean isSmartLink = false;
		// A TAC or SPR order of 0, which new tiers get, means no smartlink definition. The SMT
		// check also requires the environment's correlation to be SMT, so an SPR order alone is
		// not enough.
		if (checkTac && m_tacOrder > 0)
		{
			isSmartLink = true;
		}

		if (checkSmt)
		{
			if (m_environment.getSmartLinkCorrelation().equals(Correlation.SMT.toString()) && m_sprOrder > 0)
			{
				isSmartLink = true;
			}
		}

		return isSmartLink;
	}

	/**
	 * connects an instance to the tier - used during instance creation. does not commit the transaction.
	 *
	 * @param dbInstance
	 *            the instance.
	 * @throws PssInternalException
	 *             in case of a failure
	 */
	public void setInstanceTiersCommit(DbInstance dbInstance)
		throws PssInternalException
	{
		connectInstanceTier(dbInstance, false);
	}

	/**
	 * connect an instance to a new tier.
	 * save the connection and act as required, depending on the tier (integrity check). does not commit the transaction.
	 *
	 * @param dbInstance
	 *            the instance.
	 * @param isVerifySlicesRequired
	 *     indication - called from gui and required Application Slices checks
	 * @throws PssInternalException
	 *             in case of a failure.
	 */
	private void connectInstanceTier(DbInstance dbInstance, boolean isVerifySlicesRequired)
		throws PssInternalException
	{
		// Requires a persisted tier. A tier with a null id throws here before any validation or
		// insert.
		DbAppTier dbAppTier = getDbAppTier(true);
		verifyNewConnectionAllowed(dbInstance, dbAppTier, isVerifySlicesRequired);

		EntityInstanceTier entityInstanceTier = new EntityInstanceTier(dbInstance, dbAppTier);
		entityInstanceTier.add(true);

		// The cache is updated only after the association row is added, so a failed add leaves the
		// cache unchanged.
		EntityInstanceTier.updateCacheConnect(m_environment.getId(), dbInstance.getId(), dbInstance.getTechnologyCode()); // update cache instance-tier not including smartlink
	}

	/**
	 * a tier is suitable for the instance if both have the same technology.
	 *
	 * @param dbInstance
	 *            the instance to check
	 * @param language
	 *            the language
	 * @return the tier if OK. null if the tier cannot be associated with the instance.
	 * @throws PssInternalException
	 *             in case of a failure.
	 */
	public Element getSuitableTiers(DbInstance dbInstance, UiLanguage language)
		throws PssInternalException
	{
		// Only the technology is compared. Membership and proxy are not checked here.
		if (!dbInstance.getTechnologyCode().equals(m_technologyCode))
		{
			return null;
		}

		// set tier row
		Element tierRow = new Element("row");
		setTierProperties(tierRow);

		return tierRow;
	}

	/**
	 * update instance and tier - associate the instance with the tier or remove the instance from the tier.
	 *
	 * @param dbInstance
	 *            instance.
	 * @param connect
	 *            if to connect or disconnect.
	 * @param force
	 *            if to ignore the cluster change warning.
	 * @param syncAndInform
	 *            sync and inform.
	 * @param guiApi
	 *            interface to GUI.
	 * @throws PssInternalException
	 *             in case of a failure.
	 */
	public void updateInstanceTier(DbInstance dbInstance, boolean connect, boolean force, GuiApi guiApi, boolean syncAndInform)
		throws PssInternalException
	{
		// Runs for both connect and disconnect, before any change, so a refused confirmation stops
		// the whole update.
		handleClusterWarning(dbInstance, force, guiApi);

		if (connect)
		{
			connectInstanceTier(dbInstance, true);
		}
		else
		{
			// Membership is judged from the instances loaded into this tier object, not from the
			// database.
			if (m_instances.get(dbInstance.getId()) == null)
			{
				InfraException e = new InfraException(null, "the instance is not part of tier");
				e.setErrorNumber(11126);
				throw e;
			}
			// Runs before removeInstance, so a blocked smartlink removal fails before any database
			// change.
			verifyRemovalAllowed(); // verify that it is allowed to remove the instance from the tier
			removeInstance(dbInstance, syncAndInform);
		}
	}

	/**
	 * handle cluster warning: remove server from tier causes the entire cluster to be removed.
	 *
	 * @param dbInstance
	 *            the instance.
	 * @param force
	 *            if to skip the warning.
	 * @param guiApi
	 *            the API to gui.
	 * @throws PssInternalException
	 *             in case of a failure.
	 */
	private void handleClusterWarning(DbInstance dbInstance, boolean force, GuiApi guiApi)
		throws PssInternalException
	{
		if (force)
		{
			return;
		}

		InfraException e = EntityInstanceTier.getClusterChangeError(dbInstance, true);

		// no cluster change
		if (e == null)
		{
			return;
		}

		// not in GUI mode - fail
		if (!GuiApi.isGuiMode(guiApi))
		{
			throw e;
		}

		// request confirmation
		UiButtons buttons = new UiButtons();
		buttons.add(ButtonType.OK);
		buttons.add(ButtonType.CANCEL);
		NotifyRequestMessageNotification request = new NotifyRequestMessageNotification(buttons, e.getUiMessage());
		UserResponse response = guiApi.signalUserAction(request, e);
		// Any answer other than OK aborts through the GUI, and this method does not throw itself.
		// In non-GUI mode the cluster error is thrown directly unless force is set.
		if (!response.getButton().equals(ButtonType.OK))
		{
			guiApi.signalProcessAbort(e);
		}
	}

	/**
	 * remove an instance from the tier, if the instance stays in at least one other tier.
	 * @param dbInstance the instance
	 * @param syncAndInform if to sync and send message to smartlink.
	 * @throws PssInternalException in case of a failure.
	 */
	private void removeInstance(DbInstance dbInstance, boolean syncAndInform)
		throws PssInternalException
	{
		// verify that the instance is in more than a single tier.
		DbInstanceAppTiers appTiers = dbInstance.getAppTiers();
		// The instance must keep at least one tier after removal. A count of 1 means this tier is
		// its only one, so the removal is rejected with error 11125.
		if (appTiers.size() == 1)
		{
			InfraException e = new InfraException(null, "instance must be in at least one apptier");
			e.setErrorNumber(11125);
			throw e;
		}

		// delete the instance tier association
		DbAppTier dbAppTier = getDbAppTier(true);
		EntityInstanceTier entityInstanceTier = new EntityInstanceTier(dbInstance, dbAppTier);
		entityInstanceTier.remove(true, syncAndInform);
	}

	/**
	 * @return the instance of this tier.
	 */
	public Map<Integer, I3Instance> getInstances()
	{
		// This is the live internal map, so changes made through it alter the tier's membership
		// and isEmpty().
		return m_instances;
	}

	/**
	 * @return the environment.
	 */
	public Application getEnvironment()
	{
		return m_environment;
	}

	/**
	 * @return the technology.
	 */
	public TechnologyCode getTechnologyCode()
	{
		return m_technologyCode;
	}

	/**
	 * confirm that the instance is to be connected to the application tier. ensure that the instance and apptier are on the same proxy.
	 *
	 * @param dbInstance
	 *            the instance to be added.
	 * @param newDbTier
	 *            the tier.
	 * @param isVerifySlicesRequired
	 *     Indication - called from GUI, and StsValidity checks are required
	 * @throws PssInternalException
	 *             in case of a failure.
	 */
	private static void verifyNewConnectionAllowed(DbInstance dbInstance, DbAppTier newDbTier, boolean isVerifySlicesRequired)
		throws PssInternalException
	{
		// confirm that the instance and apptier are on the same proxy.
		DbProxy instanceProxy = dbInstance.getProxy();
		DbProxy tierProxy = newDbTier.getProxy();
		// The proxy check comes before the duplicate check, so a cross-proxy request reports 11134
		// even when the instance is also already connected.
		if (!instanceProxy.equals(tierProxy))
		{
			InfraException e = new InfraException(null, "not installed on the same proxy");
			e.setErrorNumber(11134);
			e.setParameter("instance-name", dbInstance.getName());
			e.setParameter("server-name", dbInstance.getServer().getName());
			e.setParameter("technology-code", dbInstance.getTechnologyCode());
			e.setParameter(EXCEPTION_PARAMETER_ENVIRONMENT, newDbTier.getEnvironment().getName());
			e.setParameter(Tier.EXCEPTION_PARAMETER_TIER, newDbTier.getName());
			throw e;
		}

		// confirm not already associated with the tier
		DbInstanceAppTier instanceAppTier = DbInstanceAppTier.load(dbInstance, newDbTier, false);
		if (instanceAppTier != null)
		{
			InfraException e = new InfraException(null, "already connected to this tier");
			e.setErrorNumber(11140);
			e.setParameter("instance-name", dbInstance.getName());
			e.setParameter("server-name", dbInstance.getServer().getName());
			e.setParameter("technology-code", dbInstance.getTechnologyCode());
			e.setParameter(EXCEPTION_PARAMETER_ENVIRONMENT, newDbTier.getEnvironment().getName());
			e.setParameter(Tier.EXCEPTION_PARAMETER_TIER, newDbTier.getName());
			throw e;
		}

		// ensure the instance is not connected to tiers from multiple smart-link definitions
		int newEnvironmentId = newDbTier.getEnvironment().getId();

		// The smartlink conflict checks run only for GUI-originated connects. The slice validity
		// check below always runs and receives the flag itself.
		if (isVerifySlicesRequired)
		{
			verifySmartLinkValidity(newEnvironmentId, dbInstance.getId(), dbInstance, newDbTier);
		}

		// Apps Slices verification
		ApplicationsSliceSizeCache.getInstance().verifyStsValidity(newEnvironmentId, dbInstance, newDbTier, isVerifySlicesRequired);
	}

	/**
	 * ensure the instance is not connected to tiers from multiple smart-link definitions. - peoplesift from transaction coloring transaction coloring from
	 * peoplesift peoplesift from peoplesift.
	 *
	 * @param newEnvironmentId
	 *            the new environment
	 * @param instanceId
	 *            the instance.
	 * @param dbInstance
	 *            the instance.
	 * @param newDbTier
	 *            the instance.
	 * @throws PssInternalException
	 *             in case of a failure.
	 */
	private static void verifySmartLinkValidity(int newEnvironmentId, Integer instanceId, DbInstance dbInstance, DbAppTier newDbTier)
		throws PssInternalException
	{
		// check at all relevant?
		if (!verifyRequired(newEnvironmentId, instanceId))
		{
			return;
		}

		// peoplesift add to transaction coloring instance
		TechnologyCode instanceTechnology = dbInstance.getTechnologyCode();
		// All three checks run in sequence, and each throws on its own conflict, so the first
		// matching rule decides the error number (11114, 11115, or 11116).
		verifyFromTransactionColoringToPeopleSoft(instanceTechnology, newEnvironmentId, instanceId, dbInstance, newDbTier);

		// transaction coloring add to peoplesift instance
		verifyFromPeopleSoftToTransactionColoring(instanceTechnology, newEnvironmentId, instanceId, dbInstance, newDbTier);

		// peoplesift add to peoplesift
		verifyFromPeopleSoftToPeopleSoft(instanceTechnology, newEnvironmentId, instanceId, dbInstance, newDbTier);
	}

	/**
	 * validate that an instance is not associated to more than 1 pps environment.
	 *
	 * @param instanceTechnology
	 *            the instance technolog.
	 * @param newEnvironmentId
	 *            the new environment.
	 * @param instanceId
	 *            the instance candidate.
	 * @param dbInstance
	 *            the instance.
	 * @param newDbTier
	 *            the new tier we want to attach to.
	 * @throws PssInternalException
	 *             in case of a failure.
	 */
	private static void verifyFromPeopleSoftToPeopleSoft(TechnologyCode instanceTechnology, Integer newEnvironmentId, Integer instanceId, DbInstance dbInstance, DbAppTier newDbTier)
		throws PssInternalException
	{
		if (!instanceTechnology.isPeoplesoft())
		{
			return;
		}

		SmartLinkCache smartLinkCache = SmartLinkCache.getInstance();
		if (!smartLinkCache.isPeopleSoftEnvironment(newEnvironmentId))
		{
			return;
		}

		if (!smartLinkCache.isPeopleSoftOrTuxedoInstance(instanceId))
		{
			return;
		}

		InfraException e = new InfraException(11116, "can not connect instance to both PPS environment and PPS environment");
		e.setParameter("instance-name", dbInstance.getName());
		e.setParameter("server-name", dbInstance.getServer().getName());
		e.setParameter("technology-code", dbInstance.getTechnologyCode());
		e.setParameter(EXCEPTION_PARAMETER_ENVIRONMENT, newDbTier.getEnvironment().getName());
		throw e;
	}

	/**
	 * validate that a transaction coloring instance, already a peoplesoft/tuxedo smartlink instance, is not associated to a transaction coloring
	 * environment.
	 *
	 * @param instanceTechnology
	 *            the instance technology
	 * @param newEnvironmentId
	 *            the environment id.
	 * @param instanceId
	 *            the instance candidate.
	 * @param dbInstance
	 *            the instance.
	 * @param newDbTier
	 *            the new tier we want to attach to.
	 * @throws PssInternalException
	 *             in case of a failure.
	 */
	private static void verifyFromPeopleSoftToTransactionColoring(TechnologyCode instanceTechnology, Integer newEnvironmentId, Integer instanceId, DbInstance dbInstance, DbAppTier newDbTier)
		throws PssInternalException
	{
		if (!instanceTechnology.isTransactionColoring())
		{
			return;
		}

		SmartLinkCache smartLinkCache = SmartLinkCache.getInstance();
		if (!smartLinkCache.isTransactionColoringEnvironment(newEnvironmentId))
		{
			return;
		}

		if (!smartLinkCache.isPeopleSoftOrTuxedoInstance(instanceId))
		{
			return;
		}

		InfraException e = new InfraException(11115, "can not connect instance to both SMT environment and PST environment");
		e.setParameter("instance-name", dbInstance.getName());
		e.setParameter("server-name", dbInstance.getServer().getName());
		e.setParameter("technology-code", dbInstance.getTechnologyCode());
		e.setParameter(EXCEPTION_PARAMETER_ENVIRONMENT, newDbTier.getEnvironment().getName());
		throw e;
	}

	/**
	 * verify that a peoplesoft instance, already a transaction coloring smartlink instance, is not associated with a peoplesoft environment.
	 * @param instanceTechnology instance technology
	 * @param newEnvironmentId environment
	 * @param instanceId the instance.
	 * @param dbInstance the instance
	 * @param newDbTier the new apptier.
	 * @throws PssInternalException in case of a failure.
	 */
	private static void verifyFromTransactionColoringToPeopleSoft(TechnologyCode instanceTechnology, Integer newEnvironmentId, Integer instanceId, DbInstance dbInstance, DbAppTier newDbTier)
		throws PssInternalException
	{
		if (!instanceTechnology.isPeoplesoft())
		{
			return;
		}

		SmartLinkCache smartLinkCache = SmartLinkCache.getInstance();
		if (!smartLinkCache.isPeopleSoftEnvironment(newEnvironmentId))
		{
			return;
		}

		if (!smartLinkCache.isTransactionColoringInstance(instanceId))
		{
			return;
		}

		InfraException e = new InfraException(11114, "can not connect instance to both SMT environment and PPS environment");
		e.setParameter("instance-name", dbInstance.getName());
		e.setParameter("server-name", dbInstance.getServer().getName());
		e.setParameter("technology-code", dbInstance.getTechnologyCode());
		e.setParameter(EXCEPTION_PARAMETER_ENVIRONMENT, newDbTier.getEnvironment().getName());
		throw e;
	}

	/**
	 * find out if we need to check double smartlink appearence.
	 *
	 * @param newEnvironmentId
	 *            the new environment id to associate the instance to.
	 * @param instanceId
	 *            the instance id.
	 * @return true if verification is required.
	 * @throws PssInternalException
	 *             in case of a failure.
	 */
	private static boolean verifyRequired(int newEnvironmentId, Integer instanceId)
		throws PssInternalException
	{
		SmartLinkCache smartLinkCache = SmartLinkCache.getInstance();

		// new environment is not smartlink
		if (!smartLinkCache.isSmartLinkEnvironment(newEnvironmentId))
		{
			return false;
		}

		// instance is not smartlink
		if (!smartLinkCache.isSmartLinkInstance(instanceId))
		{
			return false;
		}

		return true;
	}

	/**
	 * print the tier.
	 *
	 * @param out
	 *            stream output.
	 * @param tierLevelOnly
	 *            - indication of tier containing instances and consumers.
	 * @throws PssInternalException
	 *             in case of a failure.
	 */
	public void print(PrintStream out, boolean tierLevelOnly)
		throws PssInternalException
	{
		Hashtable<String, String> attributes = new Hashtable<String, String>();
		// These two codes are always written as 0. The remaining attributes reflect the
		// indications gathered from loaded instances.
		attributes.put("PDAGT", "0");
		attributes.put(RegisteredProductOracle.INSTALLATION_OA.getCode(), Application.getInstallationIndication(m_indicationOroa));
		attributes.put(RegisteredProductWeb.INSTALLATION_DYNAMIC_INSTRUMENTATION.getCode(), Application.getInstallationIndication(m_indicationWwdyn));
		attributes.put("WWWINS", "0");
		attributes.put(RegisteredProductWeb.INSTALLATION_FILTERS.getCode(), Application.getInstallationIndication(m_indicationWwweb));
		attributes.put("WWEXTC", Application.getInstallationIndication(m_webExtended));
		XmlStreamWriter.printXmlTagStart(out, TIER, attributes);

		// m_id is unboxed here, so printing a tier that has no id yet (built by the new-tier
		// constructor and not yet added) throws a NullPointerException; call add() first.
		XmlStreamWriter.printXmlElement(out, ID, m_id.intValue(), null);

		// tier properties
		XmlStreamWriter.printXmlElement(out, ID_IN_PROXY, m_idInProxy, null);
		XmlStreamWriter.printXmlElement(out, NAME, m_name, null, false);
		XmlStreamWriter.printXmlElement(out, APPLICATION, m_application, null, false);
		XmlStreamWriter.printXmlElement(out, FRONTEND, DbField.toIndication(m_frontEnd), null, false);
		XmlStreamWriter.printXmlElement(out, ORDER, m_order, null, false);
		XmlStreamWriter.printXmlElement(out, SPR_ORDER, m_sprOrder, null);
		XmlStreamWriter.printXmlElement(out, TAC_ORDER, m_tacOrder, null);
		XmlStreamWriter.printXmlElement(out, TECHNOLOGY, m_technologyCode.getCode(), null, false);
		XmlStreamWriter.printXmlElement(out, SPR_SUPPORT, DbField.toIndication(m_technologyCode.isSprOrdering()), null, false);
		XmlStreamWriter.printXmlElement(out, SYBASE_ID, m_idSybase, null, false);

		LinkedList<I3Instance> sortedInstances = new LinkedList<I3Instance>();
		sortedInstances.addAll(m_instances.values());
		// Instances are sorted by name so the output order is deterministic. The HashMap's own
		// iteration order is unspecified.
		Collections.sort(sortedInstances, new I3InstanceNameComparator());

		if (!tierLevelOnly)
		{
			// instances
			XmlStreamWriter.printXmlTagStart(out, INSTANCES, null);
			for (I3Instance instance : sortedInstances)
			{
				instance.print(out, "instance");
			}
			XmlStreamWriter.printXmlTagEnd(out, INSTANCES);

			// tier consumers
			XmlStreamWriter.printXmlTagStart(out, CONSUMERS, null);
			// Consumers are written in load order, and duplicates from repeated rows are kept.
			for (Integer consumerId : m_consumers)
			{
				XmlStreamWriter.printXmlTagStart(out, CONSUMER, null);
				XmlStreamWriter.printXmlElement(out, CONSUMER_ID, consumerId.intValue(), null);
				XmlStreamWriter.printXmlTagEnd(out, CONSUMER);
			}
			XmlStreamWriter.printXmlTagEnd(out, CONSUMERS);
		}

		XmlStreamWriter.printXmlTagEnd(out, TIER);
	}

	/**
	 * @return element of this tier.
	 * @throws PssInternalException
	 *             in case of an error.
	 */
	private Element toXml()
		throws PssInternalException
	{
		DynamicBufferPrintStream out = new DynamicBufferPrintStream();
		// Prints at tier level only, so the resulting element holds the tier properties without
		// instances or consumers. Inherits print()'s need for a non-null id.
		print(out.getPrint(), true);
		return out.toXml(false);
	}

	/**
	 * add all the attributes needed for an apptier element, which describe the present apptier.
	 * @param tier the tier attributes will be set to this tier.
	 * @throws PssInternalException in case of a failure.
	 */
	private void setTierProperties(Element tier)
		throws PssInternalException
	{
		Element data = toXml();
		// Moves the children of the generated tier element into the caller's element, without the
		// wrapper tag. They are appended after any content the caller already added, such as the
		// including-instance flag.
		tier.addContent(data.removeContent());
	}

	/**
	 * @param xml
	 *            tier xml.
	 * @return the tier id.
	 * @throws PssInternalException
	 *             in case of a failure.
	 */
	public static int getTierId(Element xml)
		throws PssInternalException
	{
		// Reads the same id element that print() writes, and fails if it is missing or
		// non-numeric.
		return XmlUtility.getChildTextMandatoryAsInt(xml, Tier.ID);
	}

	/**
	 * error if cannot find Apptier.
	 *
	 * @param madatory            - indication of error if not found.
	 * @return the database tier, if found.
	 * @throws PssInternalException
	 *             in case of an error.
	 */
	public DbAppTier getDbAppTier(boolean madatory)
		throws PssInternalException
	{
		// When not mandatory, a new tier returns null instead of throwing. Callers that pass false
		// must handle null.
		if (m_id == null)
		{
			if (madatory)
			{
				throw new InfraException(null, "new apptier, not in INFRA DB yet");
			}
			return null;
		}

		return DbAppTier.loadById(m_id, madatory);
	}

}
