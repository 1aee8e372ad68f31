/*
 * Lists the files transferred for the alerts point component in the Ba variant: two
 * TransferredFileZipForAll entries, "ba" and "point", for the alerts point product code, with no
 * JRE files. PackagesSpecifierAlertsPointForI3fp extends this class and appends to the list
 * returned here, so any entry added here also reaches that variant.
 */
package com.sydalia.alerts.setup.components.files;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsPoint;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class PackagesSpecifierAlertsPointForBa extends PackagesSpecifier 
{
    @Override
    public TransferredFiles getFilesForInstallationComponent(SetupProcess process, DbServer dbServer) throws PssInternalException
    {
        final TransferredFiles files = new TransferredFiles();
        files.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductAlertsPoint.PRODUCT_CODE, "ba"));
        files.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductAlertsPoint.PRODUCT_CODE, "point"));
        return files;
    }
}
