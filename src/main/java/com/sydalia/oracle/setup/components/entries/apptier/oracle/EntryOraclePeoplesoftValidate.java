/*
 * Validates the install-psoft-extension choice. The flag must be a valid boolean, and when it is
 * true, the Oracle instance named by instance-name on the collector server must allow the
 * PeopleSoft inter-point. It repeats the lookup in EntryOraclePeoplesoft.isAllowedInterpoint, but
 * it throws through InterPointInstance.verifyInterpointAllowed instead of returning false.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.instance.InterPointInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOraclePeoplesoftValidate extends CollectionEntryNoResponse {

    public EntryOraclePeoplesoftValidate(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);

        addScope("detected-proxy-id");
        addScope("instance-name");
        addScope("collector-server-machine-name");
        addScope("install-psoft-extension");
    }

    @Override
    protected void execute() throws PssInternalException {

        // The flag is validated as a boolean before it is read as one.
        getParameters().validateBoolean("install-psoft-extension", true);
        // A false flag needs no further checks.
        if (!getParameters().getParameterValueAsBoolean("install-psoft-extension", true)) return;

        String instanceName = getParameters().getParameterValue("instance-name", true);
        String serverName = getParameters().getParameterValue("collector-server-machine-name", true);
        DbServer dbServer = DbServer.loadByProxyAndName(getSetupProcess().getProxy(), serverName, false, true);
        DbInstance dbInstance = DbInstance.loadByServerTechnologyAndName(dbServer, RegisteredProductOracle.TECHNOLOGY_ORACLE, instanceName, false, false);
        // An instance that is not yet stored has no inter-point setup to conflict with, so it
        // passes.
        if (dbInstance == null) return;

        //throws an exception if not allowed
        InterPointInstance.verifyInterpointAllowed(dbInstance, RegisteredProductInfrastructure.TECHNOLOGY_PEOPLESOFT);
    }
}
