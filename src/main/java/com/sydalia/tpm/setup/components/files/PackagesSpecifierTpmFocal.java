/*
 * Collects, for one setup process and database server, the files to transfer when installing the
 * Tpm focal component. It adds the JRE files, then the Tpm "fp" archive in both its shared and
 * per-flavor forms, then a DDML file, and finally three shared archives of the J2ee product. Each
 * call builds and returns a new TransferredFiles object.
 */
package com.sydalia.tpm.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.JreFiles;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerFlavor;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.j2ee.setup.components.RegisteredProductJ2ee;
import com.sydalia.pw.setup.components.utils.TransferredFileDdml;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.tpm.setup.components.RegisteredProductTpm;

public class PackagesSpecifierTpmFocal extends PackagesSpecifier {

    @Override
    public TransferredFiles getFilesForInstallationComponent(SetupProcess process, DbServer dbServer) throws PssInternalException {
        TransferredFiles transferredFiles = new TransferredFiles();
        // JreFiles needs both the process and the server, and it is added as a group through
        // addFiles rather than as one archive.
        JreFiles jreFiles=new JreFiles(process,dbServer);
        transferredFiles.addFiles(jreFiles);
        transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductTpm.PRODUCT_CODE, "fp"));
        // Uses the same "fp" name as the line above, but in its per-flavor form, so both a shared
        // and a flavor-specific archive are requested.
        transferredFiles.addFile(new TransferredFileZipPerFlavor(dbServer, RegisteredProductTpm.PRODUCT_CODE, "fp"));
        transferredFiles.addFile(new TransferredFileDdml(process, RegisteredProductTpm.PRODUCT_CODE));

        // From here on, the archives belong to the J2ee product code rather than Tpm, so this
        // component also brings J2ee resources, fp and ixp content.
        transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductJ2ee.PRODUCT_CODE, "resources"));
        transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductJ2ee.PRODUCT_CODE, "fp"));
        transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductJ2ee.PRODUCT_CODE, "ixp"));

        return transferredFiles;
    }
}
