/*
 * Reports the translated id of an instance identified by server, technology and instance-name
 * arguments, running on the main JVM through DriverRunThroughMainFromAnyProxy. doWorkOnMainJvm
 * resolves the server and technology code. doWork then checks two sources in turn: first a live
 * instance record, then the proxy's id translation for that name. If neither gives an id, it
 * throws.
 */
package com.sydalia.infra.cli.drivers.general;

import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.core.Arguments;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class DriverGetInstanceId extends DriverRunThroughMainFromAnyProxy {

    /************************************************************************
     ************************************************************************
     **********************     DRIVER MANDATORY     ************************
     ************************************************************************
     ************************************************************************/
    @Override
    protected void addValidArguments() throws PssInternalException {
        Arguments arguments = getArguments();
        getArguments().addValidArgument("proxy-alias");
        arguments.addValidArgument("server");
        arguments.addValidArgument("technology");
        arguments.addValidArgument("instance-name");
        super.addValidArguments();
    }

    @Override
    protected boolean isAllowedFromNonI3fpMachine() {
        // The driver may also be started from a machine that is not an i3fp machine.
        return true;
    }

    @Override
    protected void doWorkOnMainJvm() throws PssInternalException {
        Arguments arguments = getArguments();
        DbServer server = arguments.getServerByArgumentUsingProxyIfRequired(false, true);
        String technology = arguments.getArgument("technology", true);
        String instanceName = arguments.getArgument("instance-name", true);
        TechnologyCode technologyCode = RegisteredProducts.getInstance().produceTechnology(technology);
        doWork(server, technologyCode, instanceName);
    }

    private void doWork(DbServer server, TechnologyCode technologyCode, String instanceName) throws PssInternalException {
        // The live record is checked first, so an instance that has both a record and a
        // translation is reported as installed.
        DbInstance dbInstance = DbInstance.loadByServerTechnologyAndName(server, technologyCode, instanceName, true, false);
        if (dbInstance != null) {
            CliLogger.infoToScreen("Instance id " + dbInstance.getTranslatedId() + " is installed");
            return;
        }
        // This is reached only when no live record matches; a translation found here is reported
        // as a deleted instance.
        Integer translatedId = DbInstance.getTranslation(server.getProxy(), instanceName, server.getName(), technologyCode, true);
        if (translatedId != null) {
            CliLogger.infoToScreen("Instance id " + translatedId + " is deleted");
            return;
        }
        // There is no cause to wrap here, because the message alone states that neither lookup
        // matched.
        throw new InfraException(null, "instance not located");
    }
}
