/*
 * Offers the list of servers that can host the collector. When the collector type accepts the PW
 * focal server installed on the process's proxy, that server is preselected by default. getRowset
 * only sets that default and then leaves building the list to the inherited code.
 */
package com.sydalia.sybase.setup.components.entries.apptier.sybase;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.EntryGetServers;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sybase.setup.components.RegisteredProductSybase;

import org.jdom.Element;

public class EntrySybaseCollectorServer extends EntryGetServers {

    public EntrySybaseCollectorServer(SetupProcess process) throws PssInternalException {
        super(process, RegisteredProductSybase.TYPE_COLLECTOR);

        addScope("detected-proxy-id");
    }

    @Override
    protected Element getRowset() throws PssInternalException {

        // The focal server is looked up through the proxy of the current setup process.
        DbServer pwFpServer = RegisteredProductPw.TYPE_FOCAL.getInstalledDbServer(getSetupProcess()
                .getProxy());

        // default to the PW focal server if it can host the collector
        boolean validServer = RegisteredProductSybase.TYPE_COLLECTOR.isServerValid(pwFpServer);

        // When the focal server is not valid for the collector, no default is set and any existing
        // default stays as it was.
        if(validServer) {

            getDefaults().setDefaultValue("collector-server-machine-name", pwFpServer.getName());
        }

        // The default is stored before the inherited rowset is built.
        return(super.getRowset());
    }


}
