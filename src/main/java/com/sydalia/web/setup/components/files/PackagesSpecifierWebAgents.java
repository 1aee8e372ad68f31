/*
 * Lists the files sent to a database server when web agents are installed. The list holds the JRE
 * files for that server, then the web product's zipped packages for ivp, resources, agents and
 * shared. Each package is built for the target server from the web product code and a package
 * name. Agents comes in three variants, for all, per flavor and per platform, and shared comes in
 * two.
 */
package com.sydalia.web.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.JreFiles;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerFlavor;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerPlatform;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.RegisteredProductWeb;

public class PackagesSpecifierWebAgents
    extends PackagesSpecifier
{
    public PackagesSpecifierWebAgents ()
    {
    }


    public TransferredFiles getFilesForInstallationComponent (SetupProcess setupProcess, DbServer dbServer) throws PssInternalException
    {
        TransferredFiles files = new TransferredFiles ();

        // JRE files depend on both the setup process and the server, unlike the archives, which
        // need only the server.
        files.addFiles (new JreFiles (setupProcess, dbServer));
        files.addFile (new TransferredFileZipForAll (dbServer, RegisteredProductWeb.PRODUCT_CODE, "ivp"));
        files.addFile (new TransferredFileZipForAll (dbServer, RegisteredProductWeb.PRODUCT_CODE, "resources"));
        files.addFile (new TransferredFileZipForAll (dbServer, RegisteredProductWeb.PRODUCT_CODE, "agents"));
        // The same agents name yields three archive variants, so changing the name means changing
        // all three lines.
        files.addFile (new TransferredFileZipPerFlavor (dbServer, RegisteredProductWeb.PRODUCT_CODE, "agents"));
        files.addFile (new TransferredFileZipPerPlatform (dbServer, RegisteredProductWeb.PRODUCT_CODE, "agents"));
        files.addFile (new TransferredFileZipForAll (dbServer, RegisteredProductWeb.PRODUCT_CODE, "shared"));
        files.addFile (new TransferredFileZipPerFlavor (dbServer, RegisteredProductWeb.PRODUCT_CODE, "shared"));


        return files;
    }

}
