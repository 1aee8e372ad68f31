/*
 * Answers a request for the application tiers that could replace a given old tier for an instance
 * or cluster. doWork reads the technology, the environment, the old tier and the entity from the
 * request, then appends two lists to the response: an "all" list of tiers from any environment on
 * the same proxy, and a "this" list from the requested environment only. The "all" list passes
 * each tier through the filter chain in isRelevant, while the "this" list only skips the old tier
 * and checks that the cluster shape matches. Each list is written as root/detected/rowset/row
 * elements, with a display name and the tier id as the value.
 */
package com.sydalia.infra.applications.requests.install;

import com.sydalia.infra.applications.core.TierData;
import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbAppTiers;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbEnvironments;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceDependencies;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.infra.sitemap.core.ApplicationsSliceSizeCache;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestGetTiers implements InterfaceRequestXml
{
	public static final String REQUEST_CODE = "get-tiers";

	/**
	 * No stream is returned; the whole answer is the content doWork adds to the response element.
	 */
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}

	public void doWork(Element request, Element response) throws Throwable
	{
		// All three fields are mandatory, and the two ids must parse as integers.
		String technology = XmlUtility.getChildTextMandatory(request, "technology-code");
		int applicationId = XmlUtility.getChildTextMandatoryAsInt(request, "application-id");
		int oldTierId = XmlUtility.getChildTextMandatoryAsInt(request, "old-apptier-id");

		TechnologyCode technologyCode = RegisteredProducts.getInstance().produceTechnology(technology);
		DbInstance instance = getInstance(request);
		DbAppTier oldTier = DbAppTier.loadById(oldTierId, true);
		// The application id from the request is loaded as an environment id.
		DbEnvironment dbEnvironment = DbEnvironment.loadById(applicationId, true);

		// The "all" block is appended before the "this" block, so the response children keep that
		// order.
		addTierResult(true, "all", technologyCode, dbEnvironment, oldTier, instance, response);
		addTierResult(false, "this", technologyCode, dbEnvironment, oldTier, instance, response);
	}

	/**
	 * Builds one <rootName><detected><rowset> block from the chosen tier list; an empty list still
	 * produces the root with an empty rowset.
	 */
	private void addTierResult(boolean allAplications, String rootName, TechnologyCode technologyCode, DbEnvironment dbEnvironment,
			DbAppTier oldTier, DbInstance instance, Element response) throws PssInternalException
	{
		DbAppTiers tiers;
		if (allAplications)
		{
			tiers = getTiersAllApplications(technologyCode, dbEnvironment, oldTier, instance);
		}
		else
		{
			tiers = getTiersThisApplication(technologyCode, dbEnvironment, oldTier);
		}
		Element rowset = new Element("rowset");
		for (DbAppTier dbAppTier : tiers)
		{
			rowset.addContent(getRow(dbAppTier, allAplications));
		}
		Element detected = new Element("detected");
		detected.addContent(rowset);
		Element root = new Element(rootName);
		root.addContent(detected);
		response.addContent(root);

	}

	/**
	 * For a cluster, the first instance returned by the cluster stands in for the whole cluster;
	 * otherwise the entity id is an instance id.
	 */
	public static DbInstance getInstance(Element request) throws PssInternalException
	{
		int entityId = XmlUtility.getChildTextMandatoryAsInt(request, "entity-id");
		boolean isCluster = XmlUtility.getChildTextMandatoryAsBoolean(request, "is-cluster");
		if (isCluster)
		{
			DbCluster dbCluster = DbCluster.loadById(entityId, true);
			return dbCluster.getInstances(true).getFirst();
		}
		else
		{
			return DbInstance.loadById(entityId, true);
		}
	}

	/**
	 * Starts from every tier of the technology on the environment's proxy and keeps only those
	 * that isRelevant accepts.
	 */
	private DbAppTiers getTiersAllApplications(TechnologyCode technologyCode, DbEnvironment dbEnvironment, DbAppTier oldTier,
			DbInstance instance) throws PssInternalException
	{
		DbAppTiers tiers = DbAppTiers.loadByProxyAndTechnology(dbEnvironment.getProxy(), technologyCode);
		// These are the environments of the tiers the instance already belongs to; tiers in them
		// are excluded.
		DbEnvironments includingEnvironments = instance.getAppTiers().getApptiers().getEnvironments();
		// The old tier's cluster flag is computed once and compared against each candidate.
		boolean oldIsCluster = TierData.isClusterExist(oldTier);

		DbAppTiers result = new DbAppTiers();
		for (DbAppTier dbAppTier : tiers)
		{
			if (!isRelevant(dbAppTier, includingEnvironments, oldIsCluster, technologyCode, oldTier, dbEnvironment, instance))
			{
				continue;
			}
			result.add(dbAppTier);
		}
		return result;
	}

	/**
	 * Filters run in order and the first one that matches rejects the tier; true is returned only
	 * when none rejects it.
	 */
	private boolean isRelevant(DbAppTier dbAppTier, DbEnvironments includingEnvironments, boolean oldIsCluster,
			TechnologyCode technologyCode, DbAppTier oldTier, DbEnvironment dbEnvironment, DbInstance instance) throws PssInternalException
	{
		if (includingEnvironments.contains(dbAppTier.getEnvironment()))
		{
			return false;
		}
		if (!isMatchCluster(oldIsCluster, dbAppTier))
		{
			return false;
		}
		if (isFilteredByOtherTier(technologyCode, instance, dbAppTier))
		{
			return false;
		}
		if (isFilteredBySapInterPoint(technologyCode, dbEnvironment, oldTier, instance, dbAppTier))
		{
			return false;
		}
		if (isFilteredBySliceSize(technologyCode, dbEnvironment, oldTier, instance, dbAppTier))
		{
			return false;
		}
		if (isFilteredByPeopleSoft(technologyCode, dbEnvironment, oldTier, instance, dbAppTier))
		{
			return false;
		}

		return true;
	}

	/**
	 * Applies only to the "other" technology, where a tier is kept only if its name equals the
	 * instance name; for any other technology it never rejects.
	 */
	private boolean isFilteredByOtherTier(TechnologyCode technologyCode, DbInstance instance, DbAppTier dbAppTier)
			throws PssInternalException
	{
		if (!RegisteredProductInsight.TECHNOLOGY_OTHER.equals(technologyCode))
		{
			return false;
		}
		if (instance.getName().equals(dbAppTier.getName()))
		{
			return false;
		}
		return true;
	}

	/**
	 * Rejects a tier in a PeopleSoft environment unless the instance belongs to exactly one tier;
	 * for example, an instance in two tiers cannot be moved to a PeopleSoft tier.
	 */
	private boolean isFilteredByPeopleSoft(TechnologyCode technologyCode, DbEnvironment dbEnvironment, DbAppTier oldTier,
			DbInstance instance, DbAppTier dbAppTier) throws PssInternalException
	{
		if (!dbAppTier.getEnvironment().getApplicationType().getType().equals("PeopleSoft"))
			return false;
		if (instance.getAppTiers().size() == 1)
			return false;
		return true;
	}

	/**
	 * Keeps a tier whose environment has the same cached slice size as the requested environment.
	 * Otherwise it keeps the tier only when the instance belongs to exactly one tier; for example,
	 * sizes 5 and 10 with the instance in two tiers means the tier is rejected.
	 */
	private boolean isFilteredBySliceSize(TechnologyCode technologyCode, DbEnvironment dbEnvironment, DbAppTier oldTier,
			DbInstance instance, DbAppTier dbAppTier) throws PssInternalException
	{
		ApplicationsSliceSizeCache slices = ApplicationsSliceSizeCache.getInstance();
		int currentTimeSliceSize = slices.getEnvironmentSliceSize(dbEnvironment);
		if (slices.getEnvironmentSliceSize(dbAppTier.getEnvironment()) == currentTimeSliceSize)
			return false;
		if (instance.getAppTiers().size() == 1)
			return false;
		return true;
	}

	/**
	 * Rejects a database-technology tier in an "SAP ABAP ERP" environment when the instance has no
	 * dependent minor instance of the SAP interpoint technology; every other tier passes.
	 */
	private boolean isFilteredBySapInterPoint(TechnologyCode technologyCode, DbEnvironment dbEnvironment, DbAppTier oldTier,
			DbInstance instance, DbAppTier dbAppTier) throws PssInternalException
	{
		if (!dbAppTier.getTechnologyCode().isDatabase())
			return false;

		DbEnvironment tierEnvironment = dbAppTier.getEnvironment();
		if (!tierEnvironment.getApplicationType().getType().equals("SAP ABAP ERP"))
			return false;

		DbInstanceDependencies sapMinorInstances = instance.getDependentMinorInstances().filterByMinorTechnology(
				RegisteredProductInfrastructure.TECHNOLOGY_SAP_INTERPOINT);
		return sapMinorInstances.size() == 0;
	}

	/**
	 * Uses the sorted load, so the "this" rows keep the order of that load. It skips the old tier
	 * itself and keeps tiers whose cluster shape matches.
	 */
	private DbAppTiers getTiersThisApplication(TechnologyCode technologyCode, DbEnvironment dbEnvironment, DbAppTier oldTier)
			throws PssInternalException
	{
		DbAppTiers tiers = DbAppTiers.loadByEnvironmentAndTechnologySorted(dbEnvironment, technologyCode);
		boolean oldIsCluster = TierData.isClusterExist(oldTier);

		DbAppTiers result = new DbAppTiers();
		for (DbAppTier dbAppTier : tiers)
		{
			if (oldTier.equals(dbAppTier))
			{
				continue;
			}
			if (isMatchCluster(oldIsCluster, dbAppTier))
			{
				// For the "other" technology nothing is added, so the "this" list is empty in that
				// case.
				if (!RegisteredProductInsight.TECHNOLOGY_OTHER.equals(technologyCode))
				{
					result.add(dbAppTier);
				}
			}
		}
		return result;
	}

	/**
	 * A tier with no instance links matches either shape; otherwise the old and new tiers must
	 * agree on whether a cluster exists.
	 */
	private boolean isMatchCluster(boolean oldIsCluster, DbAppTier newTier) throws PssInternalException
	{
		if (newTier.getInstanceAppTiers().size() == 0)
		{
			return true;
		}
		boolean newIsCluster = TierData.isClusterExist(newTier);
		if (oldIsCluster == newIsCluster)
		{
			return true;
		}
		return false;
	}

	/**
	 * The value is the tier id. In the "all" list the environment name is appended to tell tiers
	 * apart, for example "App1 (Env2)".
	 */
	private Element getRow(DbAppTier dbAppTier, boolean allAplications) throws PssInternalException
	{
		Element row = new Element("row");
		Element name = new Element("name");
		Element value = new Element("value");

		value.setText(String.valueOf(dbAppTier.getId()));
		if (allAplications)
		{
			name.setText(dbAppTier.getName() + " (" + dbAppTier.getEnvironment().getName() + ")");
		}
		else
		{
			name.setText(dbAppTier.getName());
		}

		row.addContent(name);
		row.addContent(value);

		return row;
	}
}
