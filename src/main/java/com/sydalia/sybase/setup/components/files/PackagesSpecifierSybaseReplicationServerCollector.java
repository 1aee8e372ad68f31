/*
 * Lists the packages for the Sybase replication server collector: the per-platform
 * replication_collector and shared archives, and the platform-independent replication_resources
 * archive. It uses the same shared package name as PackagesSpecifierSybaseCollector, but
 * replication-specific collector and resource packages.
 */
package com.sydalia.sybase.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerPlatform;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sybase.setup.components.RegisteredProductSybase;

public class PackagesSpecifierSybaseReplicationServerCollector extends PackagesSpecifier {
    @Override
    public TransferredFiles getFilesForInstallationComponent(SetupProcess setupProcess, DbServer server) throws PssInternalException {
        TransferredFiles files = new TransferredFiles();

        // They are added in the order collector, resources, shared, which differs from the plain
        // collector specifier's order of resources, shared, collector.
        files.addFile(new TransferredFileZipPerPlatform(server, RegisteredProductSybase.PRODUCT_CODE, "replication_collector"));
        files.addFile(new TransferredFileZipForAll(server, RegisteredProductSybase.PRODUCT_CODE, "replication_resources"));
        files.addFile(new TransferredFileZipPerPlatform(server, RegisteredProductSybase.PRODUCT_CODE, "shared"));

        return files;
    }
}
