/*
 * Lists the Sybase packages for the ba component: the ba and replication_ba archives common to all
 * platforms, plus their per-flavor counterparts when the target server's OS flavor equals
 * FactoryOsFlavor.WINDOWS. PackagesSpecifierSybaseForI3fp builds on this list.
 */
package com.sydalia.sybase.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerFlavor;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.os.flavors.FactoryOsFlavor;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sybase.setup.components.RegisteredProductSybase;

public class PackagesSpecifierSybaseForBa extends PackagesSpecifier {
    @Override
    public TransferredFiles getFilesForInstallationComponent(SetupProcess setupProcess, DbServer server) throws PssInternalException {
        TransferredFiles files = new TransferredFiles();

        files.addFile(new TransferredFileZipForAll(server, RegisteredProductSybase.PRODUCT_CODE, "ba"));
        files.addFile(new TransferredFileZipForAll(server, RegisteredProductSybase.PRODUCT_CODE, "replication_ba"));

        // On any other flavor the result holds just the two common archives. On Windows it holds
        // four: the common pair followed by the per-flavor pair.
        if(server.getOsFlavor().equals(FactoryOsFlavor.WINDOWS)) {
            files.addFile(new TransferredFileZipPerFlavor(server, RegisteredProductSybase.PRODUCT_CODE, "ba"));
            files.addFile(new TransferredFileZipPerFlavor(server, RegisteredProductSybase.PRODUCT_CODE, "replication_ba"));
        }

        return files;
    }
}
