/*
 * Lists the files to transfer for the Ui product when ProductSetupHandlerUi handles an
 * infrastructure focal component. The list holds twenty-one shared archives, from "admin" through
 * "help". Each archive is a TransferredFileZipForAll on the given database server, named under the
 * static Ui product code; the process argument is never read. A new list is built on every call.
 */
package com.sydalia.ui.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.ui.setup.components.RegisteredProductUi;

public class PackagesSpecifierUiForI3fp extends PackagesSpecifier {

    @Override
    public TransferredFiles getFilesForInstallationComponent(SetupProcess process, DbServer dbServer) throws PssInternalException {
        TransferredFiles transferredFiles = new TransferredFiles();
        // Every entry uses the static RegisteredProductUi.PRODUCT_CODE rather than
        // getProductCode(), so all archives share one code instance.
        transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductUi.PRODUCT_CODE, "admin"));
        transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductUi.PRODUCT_CODE, "shared"));
        transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductUi.PRODUCT_CODE, "sqlserver"));
        // Entries are appended in source order, so the returned list follows this sequence
        // exactly. To add an archive, add another addFile line with its name.
        transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductUi.PRODUCT_CODE, "tomcat_deploy"));
        transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductUi.PRODUCT_CODE, "java_deploy"));
        transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductUi.PRODUCT_CODE, "alerts"));
        transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductUi.PRODUCT_CODE, "db2"));
        transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductUi.PRODUCT_CODE, "dotnet"));
        transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductUi.PRODUCT_CODE, "foresight"));
        transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductUi.PRODUCT_CODE, "insight"));
        transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductUi.PRODUCT_CODE, "j2ee"));
        transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductUi.PRODUCT_CODE, "oracle"));
        transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductUi.PRODUCT_CODE, "sap"));
        transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductUi.PRODUCT_CODE, "sybase"));
        // "tpm" and "tpmstart" are separate archive names, and both are requested under the Ui
        // product code.
        transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductUi.PRODUCT_CODE, "tpm"));
        transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductUi.PRODUCT_CODE, "tpmstart"));
        transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductUi.PRODUCT_CODE, "web"));
        transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductUi.PRODUCT_CODE, "nuf"));
        // The two "asd_deploy" archives are listed separately, one for webapps and one for
        // liferay.
        transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductUi.PRODUCT_CODE, "asd_deploy_webapps"));
        transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductUi.PRODUCT_CODE, "asd_deploy_liferay"));
        transferredFiles.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductUi.PRODUCT_CODE, "help"));

        // The caller owns this new list and may append to it.
        return transferredFiles;
    }
}
