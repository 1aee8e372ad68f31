package com.sydalia.foresight.setup.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;

/** Foresight setup ships its packages to BA installations and, with the focal files, to the focal point. */
public class ProductSetupHandlerForesightTest {

    private static DbServer server() throws Exception {
        return new DbServer(1, false) {
            @Override
            public String getName() {
                return "fp1";
            }
        };
    }

    private static String files(ComponentInstallation installation) throws Exception {
        PackagesSpecifier spec = new ProductSetupHandlerForesight().getFilesHandler(installation);
        return spec == null ? null : spec.getFilesForInstallationComponent(null, installation.getServer()).getStringList(",");
    }

    @Test
    public void packagesFollowTheInstallationType() throws Exception {
        DbServer fp = server();
        assertEquals("fp1 psfs_ba_ALL.zip", files(new ComponentInstallation(RegisteredProductInfrastructure.TYPE_BA, fp)));
        assertEquals("fp1 psfs_ba_ALL.zip,fp1 psfs_i3fp_ALL.zip,fp1 psfs_ini_ALL.zip",
                files(new ComponentInstallation(RegisteredProductInfrastructure.TYPE_FOCAL, fp)));
        assertNull(files(new ComponentInstallation(RegisteredProductOracle.TYPE_FOCAL, fp)));
    }
}
