/*
 * Validates the install-sap-inter-point flag. It must be a valid boolean, and when it is true, the
 * stored Oracle instance for the collector server and instance name must allow the SAP
 * inter-point, or verifyInterpointAllowed throws. The early return on a false flag and the pass on
 * a missing instance limit the check to an add-on that is requested against an existing instance.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oracle;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.instance.InterPointInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOracleSapAddonValidate extends CollectionEntryNoResponse {

    public EntryOracleSapAddonValidate(SetupProcess setupProcess) throws PssInternalException {
        super(setupProcess);
        addScope("detected-proxy-id");
        addScope("collector-server-machine-name");
        addScope("instance-name");

        addScope("install-sap-inter-point");
    }

    @Override
    protected void execute() throws PssInternalException {
        getParameters().validateBoolean("install-sap-inter-point", true);
        // A false flag skips the instance lookup.
        if (!getParameters().getParameterValueAsBoolean("install-sap-inter-point", true)) return;

        String serverName = getParameters().getParameterValue("collector-server-machine-name", true);
        String instanceName = getParameters().getParameterValue("instance-name", true);
        DbInstance dbInstance = DbInstance.loadByProxyServerTechnologyAndName(getSetupProcess().getProxy(), serverName, RegisteredProductOracle.TECHNOLOGY_ORACLE, instanceName, false, false);
        // A missing instance passes without the inter-point check.
        if (dbInstance == null) return;

        //throws an exception if not allowed
        InterPointInstance.verifyInterpointAllowed(dbInstance, RegisteredProductInfrastructure.TECHNOLOGY_SAP_INTERPOINT);
    }

}
