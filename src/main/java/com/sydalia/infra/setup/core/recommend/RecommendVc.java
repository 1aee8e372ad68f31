/*
 * Decides, during a tier setup process, whether to link an existing VC instance to the VC tier of
 * a virtual-machine server or to record a VC recommendation for it. The constructor does all the
 * work. It stops early unless the start is allowed, the server has a registered listener and the
 * server is a VM. It then makes sure a VC tier exists in the instance's environment and looks up
 * the VM instance named after the server. If that instance exists, its first dependent major
 * instance is linked to the tier. If it does not, and the server's proxy has no VC instances, a
 * recommendation is recorded.
 */
package com.sydalia.infra.setup.core.recommend;

import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbAppTiers;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceDependencies;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.entities.EntityInstanceTier;
import com.sydalia.infra.setup.core.entities.EntityTier;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.insight.setup.components.types.TechnologyCodeVc;
import com.sydalia.shared.util.exception.PssInternalException;

public class RecommendVc extends RecommendAbstract
{
	/**
	 * Reason resource id that getReasonResource reports for recommendations made here.
	 */
	public static final int RESOURCE = 11250;
	/**
	 * Parameter key carrying the id of the server the recommendation was raised for.
	 */
	public static final String SOURCE_SERVER_ID = "source-server-id";
	private static final String RECOMMEND_NAME = "vm-server";
	private static final TechnologyCodeVc VC = RegisteredProductInsight.TECHNOLOGY_VC; 
	
	public RecommendVc(SetupProcess setupProcess) throws PssInternalException
	{
		// The cast requires a tier setup process; any other SetupProcess fails here with
		// ClassCastException.
		SetupProcessTier process = (SetupProcessTier)setupProcess; 
		if(!isRecommendStartAllowed(process)) 
		{
			return;
		}
	
		DbInstance dbInstance = process.getDbInstance();
		DbServer dbServer = process.getInstanceDbServer();
		
		// Only servers with a registered infrastructure listener go on to the checks below.
		if(!RegisteredProductInfrastructure.containsListener(dbServer, true)) 
		{
			return;
		}
				
		if(!dbServer.getVm()) 
		{
			return;
		}
		
		// The tier is fetched or created before either branch, so it exists even when only a
		// recommendation is recorded.
		DbAppTier vcTier = getOrCreateTier(dbInstance);
		
		// The VM instance is looked up on this server under the VM technology and the server's own
		// name.
		DbInstance vmInstance = 
				DbInstance.loadByServerTechnologyAndName(
						dbServer, RegisteredProductInsight.TECHNOLOGY_VM, dbServer.getName(), true, false);
		
		if(vmInstance == null)
		{
			// A recommendation is made only when the server's proxy has no VC instance at all; any
			// existing VC instance there suppresses it.
			DbInstances vcInstances = DbInstances.loadByTechnology(dbServer.getProxy(), VC, false);
			if(vcInstances.size() == 0)
				addVcRecommend(dbInstance);
		}
		else
		{
			addExistingVc(vmInstance, vcTier);
		}
	}
	
	/**
	 * Uses only the first dependent major instance of the VM instance, and does nothing when there
	 * is none or when it already belongs to the tier, so repeated runs add no duplicate link.
	 */
	private void addExistingVc(DbInstance vmInstance, DbAppTier vcTier) throws PssInternalException
	{
		DbInstanceDependencies dependencies = vmInstance.getDependentMajorInstances();
		if(dependencies.size() == 0)
			return;
		
		DbInstance vcInstance = dependencies.getFirst().getMajorInstance();
		if(vcInstance.getAppTiers().getApptiers().contains(vcTier))
		{
			return;
		}
		
		new EntityInstanceTier(vcInstance, vcTier).add(false);
	}

	private DbAppTier getOrCreateTier(DbInstance dbInstance) throws PssInternalException
	{
		// Uses the environment of the instance's first app tier.
		DbEnvironment dbEnvironment = dbInstance.getAppTiers().getFirstAppTier().getEnvironment();		
		return getOrCreateTier(dbEnvironment);
	}

	/**
	 * Returns the first VC tier of the environment in the sorted order, or creates one named by
	 * the VC resource text when none exists.
	 */
	public static DbAppTier getOrCreateTier(DbEnvironment dbEnvironment) throws PssInternalException
	{
		DbAppTiers tiers = DbAppTiers.loadByEnvironmentAndTechnologySorted(dbEnvironment, VC);
		if(tiers.size() > 0)
		{
			return tiers.getFirst();
		}
		return new EntityTier(VC.getResourceText(), dbEnvironment, VC).add(false);
	}
	
	private void addVcRecommend(DbInstance dbInstance) throws PssInternalException
	{ 
		Parameters parameters = new Parameters();
		// The fixed name vm-server serves as the instance-name parameter and as both name
		// arguments of setRecommendData.
		parameters.setParameter("instance-name", RECOMMEND_NAME);
		parameters.setParameter(SOURCE_SERVER_ID,  dbInstance.getServer().getId());
		setRecommendData(dbInstance, VC, RECOMMEND_NAME, RECOMMEND_NAME, parameters);
	}
	
	@Override
	protected int getReasonResource() throws PssInternalException { 
		return RESOURCE;
	}

}
