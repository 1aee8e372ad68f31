/*
 * Extends the ba package list with the i3fp, ini and replication_i3fp archives, all
 * platform-independent. An i3fp install therefore receives everything the ba install does, plus
 * these three.
 */
package com.sydalia.sybase.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sybase.setup.components.RegisteredProductSybase;

public class PackagesSpecifierSybaseForI3fp extends PackagesSpecifierSybaseForBa {
    @Override
    public TransferredFiles getFilesForInstallationComponent(SetupProcess setupProcess, DbServer server) throws PssInternalException {
        // Starting from the parent's list keeps the Windows-only ba archives, so the result holds
        // seven files on Windows and five elsewhere.
        TransferredFiles files = super.getFilesForInstallationComponent(setupProcess, server);

        files.addFile(new TransferredFileZipForAll(server, RegisteredProductSybase.PRODUCT_CODE, "i3fp"));
        files.addFile(new TransferredFileZipForAll(server, RegisteredProductSybase.PRODUCT_CODE, "ini"));
        files.addFile(new TransferredFileZipForAll(server, RegisteredProductSybase.PRODUCT_CODE, "replication_i3fp"));

        return files;
    }
}
