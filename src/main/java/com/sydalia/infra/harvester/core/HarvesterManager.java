/*
 * Queues file transfers for every file of a given extension in a folder, after checking that the
 * local machine has room for all of them. addFolderTransfer gathers the files through FileSet and
 * compares their total size with the free space reported by a FilesHandler on the local bind
 * address and the infrastructure product's port. Only then does it build one simple transfer per
 * file for the inherited addFileTransfer. Both constructors turn off stamp handling, which matches
 * the empty stamp names given to each transfer.
 */
package com.sydalia.infra.harvester.core;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.communication.ListenerPortsData;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.files.FilesHandler;

public class HarvesterManager extends HarvesterCore {

	public HarvesterManager(String uniqueName, DbServer dbServer) throws PssInternalException {
		super(uniqueName, dbServer);
		m_handleStampFiles = false;
	}

	public HarvesterManager(String uniqueName, String serverName) throws PssInternalException {
		super(uniqueName, serverName);
		m_handleStampFiles = false;
	}

	public void addFolderTransfer(String fromFolder, String extension, String toFolder) throws PssInternalException {
		FileSet set = new FileSet(m_dbServer);
		set.collectByFolderAndExtension(fromFolder, extension);
		// The check runs before any transfer is queued, so a shortfall queues none of the folder's
		// files.
		checkSpace(set.getTotalSize());
		for (String file : set.getFiles())
			addSingleFileTransfer(file, fromFolder, toFolder);
	}

	/***************************** PRIVATE **************************************/
	private void addSingleFileTransfer(String file, String fromFolder, String toFolder) throws PssInternalException {
		// Source and target share the bare file name; only the folder differs.
		String fromFile = new EnhancedFile(fromFolder + "/" + file).getStandardName(true, false);
		String toFile = new EnhancedFile(toFolder + "/" + file).getStandardName(true, false);
		// Stamp names are empty because stamp handling is off for this manager.
		HarvesterTransferDataSimple data = new HarvesterTransferDataSimple(fromFile, "", toFile, "");
		addFileTransfer(data);
	}

	private void checkSpace(long needed) throws PssInternalException {
		long myFreeSpace;
		try {
			ListenerPortsData portsData = new ListenerPortsData();
			myFreeSpace = new FilesHandler(SiteConfigParms.getLocalBindAddress(), portsData.getProductPort(RegisteredProductInfrastructure.PRODUCT_CODE.getCode())).freeSpaceBytes(".");
		} catch (InfraException e) {
			throw new InfraException(e, "cannot get local free space");
		}
		// Equal values pass: 800 free bytes with 800 needed is accepted, while 799 free bytes
		// throws.
		if (myFreeSpace < needed)
			throw new InfraException(null, "not enough free space on local machine to get files. free space is (" + myFreeSpace + ") required space is (" + needed + ")");
	}

}
