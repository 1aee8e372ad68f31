package com.sydalia.sybase.setup.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.types.os.flavors.FactoryOsFlavor;
import com.sydalia.infra.setup.core.types.os.flavors.OsFlavor;

/** Sybase setup ships the Sybase and Replication Server packages to the base agent and focal point installations. */
public class ProductSetupHandlerSybaseTest {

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
        return new ProductSetupHandlerSybase().getFilesHandler(installation)
                .getFilesForInstallationComponent(null, server).getStringList(",");
    }

    @Test
    public void packagesFollowTheInstallationTypeAndTheServerFlavor() throws Exception {
        DbServer win = server("w1", FactoryOsFlavor.WINDOWS);
        DbServer unix = server("u1", FactoryOsFlavor.UNIX);

        assertEquals("w1 pssy_ba_ALL.zip,w1 pssy_ba_WIN.zip,w1 pssy_replication_ba_ALL.zip,w1 pssy_replication_ba_WIN.zip",
                files(new ComponentInstallation(RegisteredProductInfrastructure.TYPE_BA, win), win));
        assertEquals("u1 pssy_ba_ALL.zip,u1 pssy_i3fp_ALL.zip,u1 pssy_ini_ALL.zip,u1 pssy_replication_ba_ALL.zip,u1 pssy_replication_i3fp_ALL.zip",
                files(new ComponentInstallation(RegisteredProductInfrastructure.TYPE_FOCAL, unix), unix));

        assertNull(new ProductSetupHandlerSybase().getFilesHandler(
                new ComponentInstallation(RegisteredProductSybase.TYPE_COLLECTOR, win)));
    }
}
