/*
 * Extends the Tpm "ba" file list with three more shared Tpm archives: "i3fp", "ini" and "ui". It
 * delegates to the parent first and then appends to the list it gets back.
 */
package com.sydalia.tpm.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.tpm.setup.components.RegisteredProductTpm;

public class PackagesSpecifierTpmForI3fp extends PackagesSpecifierTpmForBa {

    @Override
    public TransferredFiles getFilesForInstallationComponent(SetupProcess process, DbServer dbServer) throws PssInternalException {
        // The parent builds a fresh list on each call, so appending to it here changes nothing
        // shared between calls, and "ba" stays first.
        TransferredFiles transferredFiles = super.getFilesForInstallationComponent(process, dbServer);
        transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductTpm.PRODUCT_CODE, "i3fp"));
        transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductTpm.PRODUCT_CODE, "ini"));
        transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductTpm.PRODUCT_CODE, "ui"));
        return transferredFiles;
    }
}
