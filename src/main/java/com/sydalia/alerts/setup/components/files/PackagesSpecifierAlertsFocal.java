/*
 * Lists the files transferred when installing the alerts focal component. Each call builds a new
 * TransferredFiles holding the files from JreFiles, then a TransferredFileZipForAll and a
 * TransferredFileZipPerFlavor, both keyed by the alerts focal product code and "focal", and a
 * TransferredFileDdml built from the setup process for the same product code.
 */
package com.sydalia.alerts.setup.components.files;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsFocal;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.JreFiles;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerFlavor;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.pw.setup.components.utils.TransferredFileDdml;
import com.sydalia.shared.util.exception.PssInternalException;

public class PackagesSpecifierAlertsFocal extends PackagesSpecifier 
{
    @Override
    public TransferredFiles getFilesForInstallationComponent(SetupProcess process, DbServer dbServer) throws PssInternalException
    {
        final TransferredFiles files = new TransferredFiles();
        // JreFiles is added through addFiles, unlike the single-file entries that follow, which
        // each use addFile.
        files.addFiles(new JreFiles(process, dbServer));
        files.addFile(new TransferredFileZipForAll(dbServer, RegisteredProductAlertsFocal.PRODUCT_CODE, "focal"));
        files.addFile(new TransferredFileZipPerFlavor(dbServer, RegisteredProductAlertsFocal.PRODUCT_CODE, "focal"));
        files.addFile(new TransferredFileDdml(process, RegisteredProductAlertsFocal.PRODUCT_CODE));
        return files;
    }
}
