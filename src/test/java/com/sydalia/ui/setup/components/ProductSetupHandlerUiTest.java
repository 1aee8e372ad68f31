package com.sydalia.ui.setup.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.components.ComponentInstallation;

/** UI setup ships the UI packages (portal, webapps, help, one per technology) to the focal point only. */
public class ProductSetupHandlerUiTest {

    @Test
    public void focalPointGetsTheUiPackagesOtherInstallationsNone() throws Exception {
        DbServer fp = new DbServer(1, false) {
            @Override
            public String getName() {
                return "fp1";
            }
        };
        ProductSetupHandlerUi handler = new ProductSetupHandlerUi();
        PackagesSpecifier spec = handler.getFilesHandler(new ComponentInstallation(RegisteredProductInfrastructure.TYPE_FOCAL, fp));
        String list = spec.getFilesForInstallationComponent(null, fp).getStringList(",");
        assertEquals(21, list.split(",").length);
        assertTrue(list.startsWith("fp1 psui_admin_ALL.zip,"));
        assertTrue(list.contains("fp1 psui_asd_deploy_liferay_ALL.zip"));
        assertTrue(list.contains("fp1 psui_help_ALL.zip"));
        assertTrue(list.contains("fp1 psui_nuf_ALL.zip"));

        assertNull(handler.getFilesHandler(new ComponentInstallation(RegisteredProductInfrastructure.TYPE_BA, fp)));
    }
}
