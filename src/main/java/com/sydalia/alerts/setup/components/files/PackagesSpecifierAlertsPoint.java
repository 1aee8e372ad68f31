/*
 * Lists the files transferred for the alerts point component. Each call builds a new
 * TransferredFiles holding the files from JreFiles, followed by a single
 * TransferredFileZipPerFlavor for the alerts point product code named "point". There is no
 * zip-for-all entry, unlike the Ba and I3fp variants.
 */
package com.sydalia.alerts.setup.components.files;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsPoint;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.JreFiles;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerFlavor;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class PackagesSpecifierAlertsPoint extends PackagesSpecifier 
{
    @Override
    public TransferredFiles getFilesForInstallationComponent(SetupProcess process, DbServer dbServer) throws PssInternalException
    {
        final TransferredFiles files = new TransferredFiles();
        files.addFiles(new JreFiles(process, dbServer));
        files.addFile(new TransferredFileZipPerFlavor(dbServer, RegisteredProductAlertsPoint.PRODUCT_CODE, "point"));
        return files;
    }
}
