/*
 * Returns a new file list holding a single shared Tpm archive named "ba"; the process argument is
 * not read. PackagesSpecifierTpmForI3fp extends this class and appends to the list returned here.
 */
package com.sydalia.tpm.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.tpm.setup.components.RegisteredProductTpm;

public class PackagesSpecifierTpmForBa extends PackagesSpecifier {

    @Override
    public TransferredFiles getFilesForInstallationComponent(SetupProcess process, DbServer dbServer) throws PssInternalException {
        TransferredFiles transferredFiles = new TransferredFiles();
        // This is the only entry, so any subclass that calls super first gets "ba" at the head of
        // its list.
        transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductTpm.PRODUCT_CODE, "ba"));
        return transferredFiles;
    }
}
