/*
 * Lists the files transferred for the alerts focal component in the I3fp variant: two
 * TransferredFileZipForAll entries for the alerts focal product code, named "ini" and "ui". Unlike
 * PackagesSpecifierAlertsFocal, it adds no JreFiles, no per-flavor zip and no DDML file.
 */
package com.sydalia.alerts.setup.components.files;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsFocal;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class PackagesSpecifierAlertsFocalForI3fp extends PackagesSpecifier 
{
    @Override
    public TransferredFiles getFilesForInstallationComponent(SetupProcess process, DbServer dbServer) throws PssInternalException
    {
        // A new list is built on each call, so callers never share entries between calls.
        final TransferredFiles files = new TransferredFiles();
        files.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductAlertsFocal.PRODUCT_CODE, "ini"));
        files.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductAlertsFocal.PRODUCT_CODE, "ui"));
        return files;
    }
}
