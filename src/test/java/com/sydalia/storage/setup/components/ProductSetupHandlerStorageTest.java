package com.sydalia.storage.setup.components;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;
import com.sydalia.storage.setup.components.files.PackagesSpecifierStorageForBa;
import com.sydalia.storage.setup.components.files.PackagesSpecifierStorageForFocal;
import com.sydalia.storage.setup.components.files.PackagesSpecifierStorageForI3fp;

/** Storage setup installs its packages according to the kind of installation it joins. */
public class ProductSetupHandlerStorageTest {

    @Test
    public void packagesFollowTheInstallationType() throws Exception {
        ProductSetupHandlerStorage handler = new ProductSetupHandlerStorage();
        assertTrue(handler.getFilesHandler(new ComponentInstallation(RegisteredProductInfrastructure.TYPE_BA, null))
                instanceof PackagesSpecifierStorageForBa);
        assertTrue(handler.getFilesHandler(new ComponentInstallation(RegisteredProductInfrastructure.TYPE_FOCAL, null))
                instanceof PackagesSpecifierStorageForI3fp);
        assertTrue(handler.getFilesHandler(new ComponentInstallation(RegisteredProductOracle.TYPE_FOCAL, null))
                instanceof PackagesSpecifierStorageForFocal);
        assertTrue(handler.getFilesHandler(new ComponentInstallation(RegisteredProductSqlServer.TYPE_FOCAL, null))
                instanceof PackagesSpecifierStorageForFocal);
        assertNull("other installations get no storage packages",
                handler.getFilesHandler(new ComponentInstallation(RegisteredProductOracle.TYPE_COLLECTOR, null)));
    }
}
