/*
 * Renames a server record that is reached through a proxy. It refuses when the new name is already
 * taken under that proxy, or when the server contains the infrastructure listener and so is not
 * remote.
 */
package com.sydalia.infra.cli.drivers.renamemove;

import com.sydalia.infra.cli.drivers.general.DriverRunThroughMainLocally;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

public class DriverRenameRemoteServer extends DriverRunThroughMainLocally
{
    @Override
    protected void addValidArguments() throws PssInternalException
    {
        getArguments().addValidArgument("proxy-alias");
        getArguments().addValidArgument("old-name");
        getArguments().addValidArgument("new-name");
    }

    @Override
    protected void doWorkOnMainJvm() throws PssInternalException
    {
        // The new name is lowercased before use, so the duplicate lookup and the stored name both
        // use the lowercase form.
        String newName = EnhancedString.lower(getArguments().getArgument("new-name", true));
        DbServer oldServer = getArguments().getServerByArgumentUsingProxyIfRequired("old-name", false, false);

        // A non-null lookup under the old server's own proxy means the name is taken; both checks
        // run before any change is made.
        if (DbServer.loadByProxyAndName(oldServer.getProxy(), newName, true, false) != null)
        {
            InfraException e = new InfraException(null, "new server name already exists");
            e.setErrorNumber(17944);
            e.setParameter("server", newName);
            throw e;
        }

        // A server holding the infrastructure listener is refused with error number 17945.
        if (RegisteredProductInfrastructure.containsListener(oldServer, true))
        {
            InfraException e = new InfraException(null, "server is not remote");
            e.setErrorNumber(17945);
            e.setParameter("server", oldServer.getName());
            throw e;
        }

        // The name is changed on the loaded object and then written back with update.
        oldServer.setName(newName);
        oldServer.update();
    }
}
