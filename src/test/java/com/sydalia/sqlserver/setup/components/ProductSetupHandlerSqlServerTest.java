package com.sydalia.sqlserver.setup.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.types.os.flavors.FactoryOsFlavor;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavor;

/** SQL Server setup ships its packages to the base agent (ba) and the focal point (i3fp) installations of a server. */
public class ProductSetupHandlerSqlServerTest {

    private static DbServer server(final String name, final OsFlavor flavor) throws Exception {
        return new DbServer(1, false) {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public OsFlavor getOsFlavor() {
                return flavor;
            }
        };
    }

    private static String files(ComponentInstallation installation, DbServer server) throws Exception {
        return new ProductSetupHandlerSqlServer().getFilesHandler(installation)
                .getFilesForInstallationComponent(null, server).getStringList(",");
    }

    @Test
    public void packagesFollowTheInstallationTypeAndTheServerFlavor() throws Exception {
        DbServer win = server("w1", FactoryOsFlavor.WINDOWS);
        DbServer unix = server("u1", FactoryOsFlavor.UNIX);

        assertEquals("w1 pssq_ba_ALL.zip,w1 pssq_ba_WIN.zip",
                files(new ComponentInstallation(RegisteredProductInfrastructure.TYPE_BA, win), win));
        assertEquals("u1 pssq_ba_ALL.zip",
                files(new ComponentInstallation(RegisteredProductInfrastructure.TYPE_BA, unix), unix));
        // the focal point gets the base agent packages too
        assertEquals("w1 pssq_ba_ALL.zip,w1 pssq_ba_WIN.zip,w1 pssq_i3fp_ALL.zip,w1 pssq_ini_ALL.zip",
                files(new ComponentInstallation(RegisteredProductInfrastructure.TYPE_FOCAL, win), win));

        assertNull(new ProductSetupHandlerSqlServer().getFilesHandler(
                new ComponentInstallation(RegisteredProductSqlServer.TYPE_COLLECTOR, win)));
    }
}
