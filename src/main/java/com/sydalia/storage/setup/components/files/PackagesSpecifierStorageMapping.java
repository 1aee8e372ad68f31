/*
 * Chooses the archives sent to a server for the storage mapping component. Every server gets the
 * shared and per-flavor collector archives and the shared resources archive. Linux, AIX, HP, SunOS
 * and SunOS x86 servers also get a per-platform collector archive, which is added before
 * resources.
 */
package com.sydalia.storage.setup.components.files;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.files.core.PackagesSpecifier;
import com.sydalia.infra.files.core.TransferredFiles;
import com.sydalia.infra.files.core.transferred.TransferredFileZipForAll;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerFlavor;
import com.sydalia.infra.files.core.transferred.TransferredFileZipPerPlatform;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.os.types.FactoryOsType;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.storage.setup.components.RegisteredProductStorage;

public class PackagesSpecifierStorageMapping extends PackagesSpecifier {

	@Override
	public TransferredFiles getFilesForInstallationComponent( SetupProcess setupProcess, DbServer server ) throws PssInternalException {
		
		TransferredFiles files = new TransferredFiles();

		files.addFile( new TransferredFileZipForAll( server, RegisteredProductStorage.PRODUCT_CODE, "collector" ) );
		files.addFile( new TransferredFileZipPerFlavor( server, RegisteredProductStorage.PRODUCT_CODE, "collector" ) );

		// An OS type not named here skips the per-platform archive. A new platform that needs
		// native collector files must be added to this condition.
		if (server.getOsType().equals( FactoryOsType.LINUX )
				|| server.getOsType().equals( FactoryOsType.AIX )
				|| server.getOsType().equals( FactoryOsType.HP )
				|| server.getOsType().equals( FactoryOsType.SUNOS )
				|| server.getOsType().equals( FactoryOsType.SUNOS_X86 )) {
			files.addFile( new TransferredFileZipPerPlatform( server, RegisteredProductStorage.PRODUCT_CODE, "collector" ) );
		}

		// Resources is added last whichever branch was taken.
		files.addFile( new TransferredFileZipForAll( server, RegisteredProductStorage.PRODUCT_CODE, "resources" ) );
		
		return files;
	}

}
