/*
 * Lists the ba files for the web product: the same ba package name in for-all, per-flavor and
 * per-platform variants. It adds no JRE or shared packages, and subclasses extend this list.
 */
package com.sydalia.web.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerFlavor;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerPlatform;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.RegisteredProductWeb;

public class PackagesSpecifierWebForBa
    extends PackagesSpecifier
{
    public PackagesSpecifierWebForBa ()
    {
    }

    public TransferredFiles getFilesForInstallationComponent (SetupProcess setupProcess, DbServer dbServer) throws PssInternalException
    {
        TransferredFiles files = new TransferredFiles ();

        // The setup process is unused here; only the server and product code shape each archive.
        files.addFile (new TransferredFileZipForAll (dbServer, RegisteredProductWeb.PRODUCT_CODE, "ba"));
        files.addFile (new TransferredFileZipPerFlavor (dbServer, RegisteredProductWeb.PRODUCT_CODE, "ba"));
        files.addFile (new TransferredFileZipPerPlatform (dbServer, RegisteredProductWeb.PRODUCT_CODE, "ba"));

        return files;
    }

}
