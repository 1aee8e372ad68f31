/*
 * Lists the packages transferred to a server when installing the Sybase collector. These are one
 * platform-independent resources archive plus the shared and collector archives chosen per
 * platform of the target server. Each call returns a new TransferredFiles.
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

public class PackagesSpecifierSybaseCollector extends PackagesSpecifier {
    @Override
    public TransferredFiles getFilesForInstallationComponent(SetupProcess setupProcess, DbServer server) throws PssInternalException {
        TransferredFiles files = new TransferredFiles();

        // Each archive is identified by the Sybase product code and a package name, and they are
        // added in the order resources, shared, collector.
        files.addFile(new TransferredFileZipForAll(server, RegisteredProductSybase.PRODUCT_CODE, "resources"));
        files.addFile(new TransferredFileZipPerPlatform(server, RegisteredProductSybase.PRODUCT_CODE, "shared"));
        files.addFile(new TransferredFileZipPerPlatform(server, RegisteredProductSybase.PRODUCT_CODE, "collector"));

        return files;
    }
}
