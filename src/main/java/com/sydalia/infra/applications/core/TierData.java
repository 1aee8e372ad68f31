/*
 * Holds a snapshot of one application tier and renders it as an "apptier" XML element with a
 * localized tooltip. Three constructors fill the same fields from different sources: an
 * application-level tier template, a storage placeholder with id -1, or a live DbAppTier together
 * with the instance/cluster tree and the install recommendations. The live constructor derives the
 * count and the cluster, adopt, action-item, recommendation and enabled flags through the private
 * helpers. toXml and getTooltip only read those fields, while the InterfaceLocation setters can
 * move the tier later.
 */
package com.sydalia.infra.applications.core;

import com.sydalia.infra.applications.ApplicationsConsts;
import com.sydalia.infra.applications.core.install.InstallRecommends;
import com.sydalia.infra.applications.requests.install.RequestGetAdoptableInstances;
import com.sydalia.infra.cluster.core.instances.ClusterType;
import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbApplicationApptier;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbInstanceAppTier;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCodeSdk;
import com.sydalia.infra.tree.core.I3Cluster;
import com.sydalia.infra.tree.core.I3Clusters;
import com.sydalia.infra.tree.core.I3Instance;
import com.sydalia.infra.tree.core.I3Instances;
import com.sydalia.infra.tree.core.TreeNodeRoot;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.storage.setup.components.RegisteredProductStorage;
import com.sydalia.web.setup.components.RegisteredProductWeb;
import com.sydalia.web.setup.components.configuration.CollectorInstallConfiguration;
import com.sydalia.web.setup.components.configuration.WebServerType;

import java.util.Collection;
import java.util.Iterator;

import org.jdom.Element;

public class TierData implements InterfaceLocation
{
    private int m_apptierId;
    private String m_name;
    private int m_instanceCount;
    private int m_x;
    private int m_y;
	/**
	 * True when any instance linked to the tier sits in a non-standalone cluster; only the
	 * DbAppTier constructor can set it.
	 */
	private boolean m_clusterExist;
	private boolean m_forceInstanceView;
	private TechnologyCode m_technology;
	private boolean m_enableAdopt;
    private boolean m_hasActionItem;
    private boolean m_hasRecommend;
    private boolean m_enabled;
    private UiLanguage m_language;

	public static final String Y = "y";
	public static final String X = "x";
	public static final String APPTIER = "apptier";
	/**
	 * Id used for the storage placeholder tier, which has no database row.
	 */
	public static final int STORAGE_DUMMY_ID = -1;

	/**
	 * Builds from an application-level tier template: counts and action flags start at neutral
	 * values, and only the force-instance-view flag is derived.
	 */
	public TierData(DbApplicationApptier dbApplicationApptier, String dbVendor, UiLanguage language) throws PssInternalException
	{
		m_technology = dbApplicationApptier.getTechnologyCode();
		m_name = dbApplicationApptier.getName();
		// A template with no technology is named after the database vendor when one is given; a
		// null or empty vendor keeps the template's own name.
		if (m_technology == null && !new EnhancedString(dbVendor).isEmptyOrNull())
		{
			m_name = dbVendor;
		}
        m_apptierId = dbApplicationApptier.getId();
		m_x = dbApplicationApptier.getLocationX();
		m_y = dbApplicationApptier.getLocationY();
		m_forceInstanceView = isForceInstanceView(dbApplicationApptier);
		m_instanceCount = 0;
		m_clusterExist = false;
		m_enableAdopt = true;
		m_hasActionItem = false;
		m_hasRecommend = false;
		m_enabled = true;
		m_language = language;
	}

    public TierData(UiLanguage language) throws PssInternalException
	{
		// The placeholder's name comes from the storage technology's resource text, and the tier
		// sits at the origin.
		m_technology = RegisteredProductStorage.TECHNOLOGY_STORAGE_MAPPING;
		m_name = m_technology.getResourceText();
        m_apptierId = STORAGE_DUMMY_ID;
		m_x = 0;
		m_y = 0;
		m_forceInstanceView = false;
		m_instanceCount = 0;
		m_clusterExist = false;
		m_enableAdopt = true;
		m_hasActionItem = false;
		m_hasRecommend = false;
		m_enabled = true;
		m_language = language;
	}

    public TierData(DbAppTier dbAppTier, InstallRecommends allRecommends, TreeNodeRoot nodeRoot, boolean isClusterForEmptyApptier,
                    UiLanguage language) throws PssInternalException
    {
        // Instances and clusters are taken from the whole tree and narrowed to this tier; they
        // feed the count and the action-item check.
        I3Instances instances = getAppTierInstances(dbAppTier, nodeRoot);
        m_instanceCount = instances.size();

		I3Clusters clusters = getAppTierClusters(dbAppTier, nodeRoot);
		// m_clusterExist and m_instanceCount must be set before isAdoptEnabled, because it reads
		// both fields to choose between cluster and instance adoption.
		m_clusterExist = isClusterExist(dbAppTier);

		m_enableAdopt = isAdoptEnabled(dbAppTier, nodeRoot, isClusterForEmptyApptier);
		m_hasRecommend = hasRecommend(dbAppTier, allRecommends);
        m_hasActionItem = hasItems(instances, clusters);

        //This must be below the RECOMMEND, because m_forceInstanceView is changing according to HAS RECOMMEND (only if mw)
        m_forceInstanceView = isForceInstanceView(dbAppTier, m_hasRecommend);

        // Evaluated per call against the environment's other tiers, so the result depends on their
        // instance counts at construction time.
        m_enabled = isEnabled(dbAppTier);

        m_apptierId = dbAppTier.getId();
		m_name = dbAppTier.getName();
		m_technology = dbAppTier.getTechnologyCode();
        m_x = dbAppTier.getLocationX();
		m_y = dbAppTier.getLocationY();
	    m_language = language;
     }

    /**
     * Empty means no tree instance matched this tier; clusters are not counted.
     */
    public boolean isEmpty()
    {
        if (m_instanceCount == 0)
        {
            return true;
        }
        return false;
    }

	/**
	 * A tier is disabled only when the OA rule or the Siebel rule rejects it; other application
	 * types pass both checks.
	 */
	private boolean isEnabled(DbAppTier dbAppTier) throws PssInternalException
	{
		if (!isEnabledOa(dbAppTier))
		{
			return false;
		}

		if (!isEnabledSiebel(dbAppTier))
		{
			return false;
		}

		return true;
	}

	/**
	 * Can only disable a tier created from APPTIER_SIEBEL_SIEBEL whose environment type is exactly
	 * "Siebel". Such a tier stays enabled while it has its own instances or while any tier created
	 * from APPTIER_SIEBEL_DB has instances.
	 */
	private boolean isEnabledSiebel(DbAppTier dbAppTier) throws PssInternalException
	{
		if (!dbAppTier.getEnvironment().getApplicationType().getType().equals("Siebel"))
		{
			return true;
		}

		if (dbAppTier.getOriginalApptierApplication() == null)
		{
			return true;
		}

		if (dbAppTier.getOriginalApptierApplication().getId() != ApplicationsConsts.APPTIER_SIEBEL_SIEBEL)
		{
			return true;
		}

		if (dbAppTier.getInstanceAppTiers().size() > 0)
		{
			return true;
		}

		Iterator<DbAppTier> iter = dbAppTier.getEnvironment().getTiersSortedByOrder().iterator();
		while(iter.hasNext())
		{
			DbAppTier otherApptier = iter.next();
			if (otherApptier.getOriginalApptierApplication() != null &&
				otherApptier.getOriginalApptierApplication().getId() == ApplicationsConsts.APPTIER_SIEBEL_DB)
			{
				if (otherApptier.getInstanceAppTiers().size() > 0)
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Follows the same pattern as isEnabledSiebel, for tiers created from APPTIER_OA_OA. Without
	 * its own instances, the tier is enabled only when both an APPTIER_OA_ORACLE tier and an
	 * APPTIER_OA_FORMS tier in the environment have instances. For example, populated forms with
	 * an empty oracle tier gives false.
	 */
	private boolean isEnabledOa(DbAppTier dbAppTier) throws PssInternalException
	{
		// This is an exact, case-sensitive match on the environment's application type string; any
		// other type skips this rule.
		if (!dbAppTier.getEnvironment().getApplicationType().getType().equals("Oracle Application Servlet V12"))
		{
			return true;
		}

		if (dbAppTier.getOriginalApptierApplication() == null)
		{
			return true;
		}

		if (dbAppTier.getOriginalApptierApplication().getId() != ApplicationsConsts.APPTIER_OA_OA)
		{
			return true;
		}

		boolean hasOaForms = false;
		boolean hasOracle = false;

		if (dbAppTier.getInstanceAppTiers().size() > 0)
		{
			return true;
		}

		Iterator<DbAppTier> iter = dbAppTier.getEnvironment().getTiersSortedByOrder().iterator();
		while(iter.hasNext())
		{
			DbAppTier otherApptier = iter.next();
			// Tiers not created from a template cannot match any of the ids, so they are skipped.
			if (otherApptier.getOriginalApptierApplication() == null)
			{
				continue;
			}

			if (otherApptier.getOriginalApptierApplication().getId() == ApplicationsConsts.APPTIER_OA_ORACLE)
			{
				if (otherApptier.getInstanceAppTiers().size() > 0)
				{
					hasOracle = true;
				}
			}
			else if (otherApptier.getOriginalApptierApplication().getId() == ApplicationsConsts.APPTIER_OA_FORMS)
			{
				if (otherApptier.getInstanceAppTiers().size() > 0)
				{
					hasOaForms = true;
				}
			}
		}

		if (hasOaForms && hasOracle)
		{
			return true;
		}

		return false;
	}

    /**
     * A web or J2EE tier with recommendations always forces the instance view. Otherwise the
     * decision falls back to the tier's template, and a tier without a template does not force it.
     */
    private boolean isForceInstanceView(DbAppTier dbAppTier, boolean hasRecommend) throws PssInternalException
    {
        TechnologyCode technology = dbAppTier.getTechnologyCode();
        if (
			(
				(technology.equals(RegisteredProductWeb.TECHNOLOGY_WEB)) ||
                (technology.equals(RegisteredProductJ2ee.TECHNOLOGY_J2EE))
			)
			&&
			(hasRecommend)
		   )
        {
            return true;
        }

		if (dbAppTier.getOriginalApptierApplication() == null)
		{
			return false;
		}
		return isForceInstanceView(dbAppTier.getOriginalApptierApplication());
    }

    /**
     * Forces the instance view only for web templates. It returns false as soon as one web server
     * type that is relevant to the application type supports clustering. It returns true when none
     * does, including when no type is relevant.
     */
    private boolean isForceInstanceView(DbApplicationApptier dbApplicationApptier) throws PssInternalException
    {
    	if (dbApplicationApptier.getTechnologyCode() == null)
    	{
    		return false;
    	}
    	if (!RegisteredProductWeb.TECHNOLOGY_WEB.equals(dbApplicationApptier.getTechnologyCode()))
    	{
    		return false;
    	}

    	Iterator<WebServerType> iter = CollectorInstallConfiguration.getInstance().getWebServerTypes().iterator();
    	while(iter.hasNext())
    	{
    		WebServerType webServerType = iter.next();
    		if (!webServerType.isApplicationTypeRelevant(dbApplicationApptier.getApplicationType().getType()))
    		{
    			continue;
    		}

    		if (webServerType.isClusterSupport())
    		{
    			return false;
    		}
    	}

    	return true;
    }

    /**
     * Get XML representation of the tier.
     * @return XML of the tier.
	 * @throws PssInternalException
     */
    public Element toXml() throws PssInternalException
    {
		// Each field becomes a string attribute; technology is omitted when null, while sdk and
		// tooltip are computed on each call.
		Element apptier = new Element(APPTIER);
		apptier.setAttribute("id", Integer.toString(m_apptierId));
		apptier.setAttribute("name", m_name);
		apptier.setAttribute("instances-count", Integer.toString(m_instanceCount));
		apptier.setAttribute(X, Integer.toString(m_x));
		apptier.setAttribute(Y, Integer.toString(m_y));
		apptier.setAttribute("cluster-exist", Boolean.toString(m_clusterExist));
		apptier.setAttribute("force-instance-view", Boolean.toString(m_forceInstanceView));
		if (m_technology != null)
		{
			apptier.setAttribute("technology", m_technology.toString());
		}
		apptier.setAttribute("enable-adopt", Boolean.toString(m_enableAdopt));
        apptier.setAttribute("enabled", Boolean.toString(m_enabled));
        apptier.setAttribute("action-items", Boolean.toString(m_hasActionItem));
        apptier.setAttribute("recommend", Boolean.toString(m_hasRecommend));
	    apptier.setAttribute("sdk", getSdk());
	    apptier.setAttribute("tooltip", getTooltip());
	    return apptier;
    }

	private String getTooltip() throws PssInternalException
	{
		UiMessage message;
		// Empty tiers get message 11304 with no amount. Otherwise the message id depends on action
		// items and "amount" carries the instance count; for example, 3 instances with action
		// items gives 11305 with amount 3.
		if (m_instanceCount == 0)
		{
			message = new UiMessage(11304, "empty tier");
		}
		else
		{
			if (m_hasActionItem)
			{
				message = new UiMessage(11305, "X instances installed with action items");
			}
			else
			{
				message = new UiMessage(11303, "X instances installed");
			}
			message.setParameter("amount", m_instanceCount);
		}

		message.setParameter("name", m_name);
		String result = message.getText(m_language, false);

		// The recommendation text is appended straight after the first message, with no separator
		// added here.
		if (m_hasRecommend)
		{
			message = new UiMessage(11306, "has recommendations");
			result = result + message.getText(m_language, false);
		}

		return result;
	}

	/**
	 * Returns "none" for a missing or non-SDK technology, "arm" when the SDK technology reports
	 * isArmTechnology, and "file" for any other SDK technology.
	 */
	private String getSdk() throws PssInternalException
	{
		String none = "none";
		if (m_technology == null)
		{
			return none;
		}

		if (!(m_technology instanceof TechnologyCodeSdk))
		{
			return none;
		}

		TechnologyCodeSdk sdk = (TechnologyCodeSdk)m_technology;
		if (sdk.isArmTechnology())
		{
			return "arm";
		}

		return "file";
	}

    public boolean hasActionItems()
    {
        return m_hasActionItem;
    }



	/**
     * Get the instances that belong to the given app tier.
     * @return instances of the app tier.
     */
	private I3Instances getAppTierInstances(DbAppTier dbAppTier, TreeNodeRoot nodeRoot) throws PssInternalException
	{
		// Everything the tree returns is added to a new I3Instances, which is then narrowed to
		// entries whose APPTIERS_IDS field matches this tier's id.
		Collection<I3Instance> allInstances = nodeRoot.getInstances(true, true);
		I3Instances myApptierInstances = new I3Instances();
		myApptierInstances.addAll(allInstances);
		myApptierInstances.filterByField("APPTIERS_IDS", dbAppTier.getId());
		return myApptierInstances;
	}

	private I3Clusters getAppTierClusters(DbAppTier dbAppTier, TreeNodeRoot nodeRoot) throws PssInternalException
	{
		Collection<I3Cluster> allClusters = nodeRoot.getClusters();
		I3Clusters myApptierClusters = new I3Clusters();
		myApptierClusters.addAll(allClusters);
		myApptierClusters.filterByField("APPTIERS_IDS", dbAppTier.getId());
		return myApptierClusters;
	}

	/**
	 * When the tier has clusters, only their action items count and instances are not checked;
	 * with no clusters, any instance with action items makes the result true.
	 */
	private boolean hasItems(I3Instances instances, I3Clusters clusters) throws PssInternalException
	{
        if (clusters.size() > 0)
        {
            Iterator<I3Cluster> iter = clusters.iterator();
            while (iter.hasNext())
            {
                I3Cluster cluster = iter.next();
                if (cluster.hasActionItems())
                {
                    return true;
                }
            }
            return false;
        }

		Iterator<I3Instance> iter = instances.iterator();
		while (iter.hasNext())
		{
			I3Instance instance = iter.next();
			if (instance.hasActionItems())
			{
				return true;
			}
		}

		return false;
	}


	private boolean hasRecommend(DbAppTier dbAppTier, InstallRecommends recommends) throws PssInternalException
	{
		// Recommendations are narrowed first by this tier's technology, then by this tier as their
		// source; any remaining one counts.
		recommends = recommends.filterByTechnology(dbAppTier.getTechnologyCode());
		recommends = recommends.filterBySourceApptier(dbAppTier);
		if (recommends.size() == 0)
		{
			return false;
		}
		return true;
    }


	/**
	 * Uses the cluster-based adoption check when the tier already holds a non-standalone cluster,
	 * or when it is empty and isClusterForEmptyApptier is set; otherwise it uses the
	 * instance-based check. Adopt is enabled when the chosen lookup returns at least one
	 * candidate.
	 */
	private boolean isAdoptEnabled(DbAppTier dbAppTier, TreeNodeRoot nodeRoot, boolean isClusterForEmptyApptier) throws PssInternalException
	{
		boolean isAdoptEnabled = false;
		boolean checkByClusters = false;
		if (m_clusterExist)
		{
			checkByClusters = true;
		}

		if (m_instanceCount == 0 && isClusterForEmptyApptier)
		{
			checkByClusters = true;
		}

		if (checkByClusters)
		{
			if (RequestGetAdoptableInstances.getAdoptableClusters(nodeRoot, dbAppTier).size() > 0)
			{
				isAdoptEnabled = true;
			}
		}
		else
		{
			if (RequestGetAdoptableInstances.getAdoptableInstances(nodeRoot, dbAppTier, false).size() > 0)
			{
				isAdoptEnabled = true;
			}
		}
		return isAdoptEnabled;
	}

	/**
	 * Returns true if there is cluster (that is not standalone) in the tier.
	 */
	public static boolean isClusterExist(DbAppTier dbAppTier) throws PssInternalException
	{
		// Works from the tier's database instance links rather than the tree. Instances without a
		// cluster are skipped, and the first non-standalone cluster ends the scan with true.
		Iterator<DbInstanceAppTier> iter = dbAppTier.getInstanceAppTiers().iterator();
		while(iter.hasNext())
		{
			DbInstanceAppTier dbInstanceAppTier = iter.next();
			DbCluster dbCluster = dbInstanceAppTier.getInstance().getCluster();
			if (dbCluster == null)
			{
				continue;
			}
			// Cluster type is compared as a code string against ClusterType.STANDALONE's code.
			if (!dbCluster.getType().equals(ClusterType.STANDALONE.getCode()))
			{
				return true;
			}
		}
		return false;
	}

    /**
	 * get the X location of the component
	 * @throws PssInternalException
	 */
    @Override
    public int getLocationX() throws PssInternalException
    {
        return m_x;
    }

    /**
	 * get the Y location of the component
	 * @throws PssInternalException
	 */
    @Override
    public int getLocationY() throws PssInternalException
    {
        return m_y;
    }

    /**
     * set the X location of the component
     * @throws PssInternalException
     */
   @Override
   public void setLocationX(int x) throws PssInternalException
   {
       m_x = x;
   }

   /**
     * set the Y location of the component
     * @throws PssInternalException
     */
    @Override
    public void setLocationY(int y) throws PssInternalException
    {
        m_y = y;
    }

}
