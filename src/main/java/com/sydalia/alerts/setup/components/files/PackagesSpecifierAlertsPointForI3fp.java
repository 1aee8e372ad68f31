/*
 * Extends the Ba file list for I3fp. It takes the "ba" and "point" zips built by
 * PackagesSpecifierAlertsPointForBa and appends a third TransferredFileZipForAll, "i3fp", for the
 * alerts point product code.
 */
package com.sydalia.alerts.setup.components.files;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsPoint;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class PackagesSpecifierAlertsPointForI3fp extends PackagesSpecifierAlertsPointForBa 
{
    @Override
    public TransferredFiles getFilesForInstallationComponent(SetupProcess process, DbServer dbServer) throws PssInternalException
    {
        // The superclass builds a new TransferredFiles on every call, so appending here does not
        // change what the Ba variant returns elsewhere.
        final TransferredFiles files = super.getFilesForInstallationComponent(process, dbServer);
        files.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductAlertsPoint.PRODUCT_CODE, "i3fp"));
        return files;
    }
}
