/*
 * Recommends an OA entry that pairs J2EE forms instances with an Oracle instance, but only in
 * environments whose application type is "Oracle Application Servlet V12". The constructor
 * dispatches on the process kind. An Oracle tier process recommends every J2EE instance in the
 * forms tier, provided its own Oracle tier holds exactly one Oracle instance. Any other process is
 * treated as a J2EE tier process and pairs its instance with the first Oracle instance of the
 * Oracle tier. Tiers are found by their original apptier application id, and every recommendation
 * is built by addRecommend against the J2EE instance.
 */
package com.sydalia.infra.setup.core.recommend;

import com.sydalia.infra.applications.ApplicationsConsts;
import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbApplicationType;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.types.form.OaFormMode;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.j2ee.setup.components.processes.SetupProcessTierJ2ee;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.oracle.setup.components.processes.SetupProcessTierOracle;
import com.sydalia.shared.util.exception.PssInternalException;

public class RecommendOa extends RecommendAbstract {

	public RecommendOa(SetupProcess process) throws PssInternalException {
		if (!isRecommendStartAllowed(process)) 
			return;

		if (process instanceof SetupProcessTierOracle) {
			SetupProcessTierOracle oracle = (SetupProcessTierOracle ) process;
			handleFromOracle(oracle);
		} else  {
			// Any process that is not an Oracle tier is cast to SetupProcessTierJ2ee, so other
			// process kinds fail here with ClassCastException.
			SetupProcessTierJ2ee j2ee = (SetupProcessTierJ2ee) process;
			handleFromJ2ee(j2ee);
		}
		
	}

	// Original apptier ids: 713 is the J2EE tier, 714 the Oracle tier
	private void handleFromJ2ee(SetupProcessTierJ2ee process) throws PssInternalException {
		// Continues only when this J2EE instance's first tier is the OA forms tier. If the Oracle
		// tier is missing (null) or empty, no recommendation is made.
		DbInstance j2eeInstance = process.getDbInstance();

		if (!isOaApplicationAndApptier(j2eeInstance, ApplicationsConsts.APPTIER_OA_FORMS))
			return;

		DbEnvironment dbEnvironment = j2eeInstance.getAppTiers().getFirst().getAppTier().getEnvironment();
		DbInstances oracleInstances = getApptierInstances(dbEnvironment, ApplicationsConsts.APPTIER_OA_ORACLE, RegisteredProductOracle.TECHNOLOGY_ORACLE);
		if (oracleInstances == null || oracleInstances.size() == 0)
			return;

		// When the Oracle tier holds several instances, only the first one is paired with this
		// J2EE instance.
		DbInstance oracleInstance = oracleInstances.getFirst();
		addRecommend(j2eeInstance, oracleInstance);
	}

	private void handleFromOracle(SetupProcessTierOracle process) throws PssInternalException {
		DbInstance oracleInstance = process.getDbInstance();

		if (!isOaApplicationAndApptier(oracleInstance, ApplicationsConsts.APPTIER_OA_ORACLE))
			return;

		DbEnvironment dbEnvironment = oracleInstance.getAppTiers().getFirst().getAppTier().getEnvironment();
		DbInstances oracleInstances = getApptierInstances(dbEnvironment, ApplicationsConsts.APPTIER_OA_ORACLE, RegisteredProductOracle.TECHNOLOGY_ORACLE);
		// Requires exactly one Oracle instance in the tier. With zero or several, the Oracle side
		// recommends nothing, so each J2EE instance gets a single Oracle partner.
		if (oracleInstances.size() != 1)
			return;

		DbInstances j2eeInstances = getApptierInstances(dbEnvironment, ApplicationsConsts.APPTIER_OA_FORMS, RegisteredProductJ2ee.TECHNOLOGY_J2EE);
		// A missing forms tier returns null and ends here. A forms tier with no J2EE instances
		// makes the loop run zero times.
		if (j2eeInstances == null)
			return;

		// Example: two J2EE instances in the forms tier give two recommendations, each paired with
		// the one Oracle instance.
		for (DbInstance j2eeInstance : j2eeInstances) {
			addRecommend(j2eeInstance, oracleInstance);
		}

	}

	private void addRecommend(DbInstance j2eeInstance, DbInstance oracleInstance) throws PssInternalException {
		Parameters parameters = new Parameters();
		parameters.setParameter("oracle-instance-name", oracleInstance.getName());
		parameters.setParameter("collector-server-machine-name", oracleInstance.getServer().getName());
		parameters.setParameter("instance-name", j2eeInstance.getName());
		parameters.setParameter("instance-server-machine-name", j2eeInstance.getServer().getName());
		// Every recommendation uses the servlet form mode and the fixed real-instance name
		// "Other". The J2EE name is set both as instance-name and as j2ee-instance-name.
		parameters.setParameter("oa-form-mode", OaFormMode.SERVLET);
		parameters.setParameter("oa-real-instance-name", "Other");
		parameters.setParameter("j2ee-instance-name", j2eeInstance.getName());
		parameters.setParameter("install-insight", true);
		
		// The recommendation is recorded on the J2EE instance, its server and its name. The Oracle
		// instance's server is passed only as the collector machine parameter.
		setRecommendData(j2eeInstance, RegisteredProductOracle.TECHNOLOGY_OA, j2eeInstance.getServer().getName(), j2eeInstance.getName(), parameters);

	}

	/**
	 * Walks the tiers in sort order and returns the instances of the first tier whose original
	 * apptier id matches, filtered to the given technology. Tiers without an original apptier are
	 * skipped. A null result means no tier matched, which differs from a matching tier that has no
	 * instances.
	 */
	private DbInstances getApptierInstances(DbEnvironment dbEnvironment, int originalApptierId, TechnologyCode technologyCode) throws PssInternalException {
		for (DbAppTier dbAppTier : dbEnvironment.getTiersSortedByOrder()) {
			if (dbAppTier.getOriginalApptierApplication() == null)
				continue;
			if (dbAppTier.getOriginalApptierApplication().getId() != originalApptierId)
				continue;
			
			DbInstances dbInstances = dbAppTier.getInstanceAppTiers().getInstances();
			dbInstances =  dbInstances.filterByTechnology(technologyCode);
			return dbInstances;
		}
		
		return null;
	}

	/**
	 * Returns true only when the application type is exactly the servlet V12 string and the
	 * instance's first tier has the given original apptier id.
	 */
	private boolean isOaApplicationAndApptier(DbInstance installedInstance, int originalApptierId) throws PssInternalException {
		DbAppTier dbAppTier = installedInstance.getAppTiers().getFirst().getAppTier();
		DbEnvironment dbEnvironment = dbAppTier.getEnvironment();
		DbApplicationType dbApplicationType = dbEnvironment.getApplicationType();
		
		if (!dbApplicationType.getType().equals("Oracle Application Servlet V12"))
			return false;
		
		if (dbAppTier.getOriginalApptierApplication() == null)
			return false;
			
		if (dbAppTier.getOriginalApptierApplication().getId() != originalApptierId)
			return false;
		
		return true;
	}

	@Override
	protected int getReasonResource() throws PssInternalException {
		return 11247;
	}

}
