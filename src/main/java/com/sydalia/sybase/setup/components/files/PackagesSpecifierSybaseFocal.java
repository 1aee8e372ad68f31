/*
 * Assembles the file set for a Sybase focal installation on a database server. It adds the JRE
 * files and a DDML file for the Sybase product, then archives for resources (for all platforms),
 * shared (per platform) and fp (per flavor). Unlike the collector specifier, it uses the setup
 * process, which both the JRE and DDML files take.
 */
package com.sydalia.sybase.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.JreFiles;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerFlavor;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerPlatform;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.pw.setup.components.utils.TransferredFileDdml;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sybase.setup.components.RegisteredProductSybase;

public class PackagesSpecifierSybaseFocal extends PackagesSpecifier {
    @Override
    public TransferredFiles getFilesForInstallationComponent(SetupProcess setupProcess, DbServer dbServer) throws PssInternalException {
        TransferredFiles files = new TransferredFiles();

        // addFiles merges the whole JRE set, while each of the other lines adds one file.
        files.addFiles(new JreFiles(setupProcess, dbServer));
        files.addFile(new TransferredFileDdml(setupProcess, RegisteredProductSybase.PRODUCT_CODE));

        files.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductSybase.PRODUCT_CODE, "resources"));
        files.addFile(new TransferredFileZipPerPlatform(dbServer, RegisteredProductSybase.PRODUCT_CODE, "shared"));
        files.addFile(new TransferredFileZipPerFlavor(dbServer, RegisteredProductSybase.PRODUCT_CODE, "fp"));

        return files;
    }
}
