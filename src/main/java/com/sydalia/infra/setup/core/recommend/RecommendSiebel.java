/*
 * Recommends a Siebel instance backed by a tier's database instance. This happens only when the
 * process's application type is Siebel and that instance has no Siebel dependency yet. The
 * database instance name and server become the Siebel database parameters. For an Oracle tier, the
 * server name is also embedded in the instance parameter and set as a parameter of its own.
 */
package com.sydalia.infra.setup.core.recommend;

import com.sydalia.infra.applications.core.ApplicationType;
import com.sydalia.infra.db.DbInstanceDependencies;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.oracle.setup.components.processes.SetupProcessTierOracle;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.siebel.setup.components.processes.SetupProcessTierSiebel;
import com.sydalia.siebel.setup.components.types.TechnologyCodeSiebel;

public class RecommendSiebel extends RecommendAbstract {
    public static final int RESOURCE = 11249;

    public RecommendSiebel(SetupProcess setupProcess) throws PssInternalException {

        if (!isRecommendStartAllowed(setupProcess))
            return;

        SetupProcessTier process = (SetupProcessTier) setupProcess;
        if (!shouldRecommend(process))
            return;

        String databaseInstance = process.getInstanceName();
        String databaseInstanceServer = process.getInstanceServerName();

        Parameters parameters = new Parameters();
        String value = databaseInstance;
        // Example: Oracle instance "ORCL" on "dbhost" gives the instance parameter "ORCL (dbhost)"
        // plus a server parameter "dbhost". Other database tiers pass just "ORCL" and set no
        // server parameter.
        if (process instanceof SetupProcessTierOracle) {
            value = databaseInstance + " (" + databaseInstanceServer + ")";
            parameters.setParameter(SetupProcessTierSiebel.PARAMETER_SIEBEL_DATABASE_SERVER_NAME, databaseInstanceServer);
        }

        parameters.setParameter(SetupProcessTierSiebel.PARAMETER_SIEBEL_DATABASE_INSTANCE_NAME, value);
        // The recommendation is keyed on the database server and instance names, not on any Siebel
        // name.
        setRecommendData(process.getDbInstance(), new TechnologyCodeSiebel(), databaseInstanceServer, databaseInstance, parameters);
    }

    private boolean shouldRecommend(SetupProcessTier setupProcess) throws PssInternalException {
        if (!(new ApplicationType(setupProcess.getParameters())).isType("Siebel")) {
            return false;
        }

        // Any dependency recorded with this instance as the major side and Siebel as the minor
        // technology blocks the recommendation.
        if (DbInstanceDependencies.loadByMajorInstance(setupProcess.getDbInstance()).filterByMinorTechnology(new TechnologyCodeSiebel()).size() > 0) {
            return false;
        }
        return true;
    }

    @Override
    protected int getReasonResource() throws PssInternalException {
        return RESOURCE;
    }

}
