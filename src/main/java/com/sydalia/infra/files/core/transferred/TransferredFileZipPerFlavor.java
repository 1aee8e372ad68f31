/*
 * Names a transferred file as a per-OS-flavor zip. The parent constructor produces the base name,
 * and this class appends an underscore, the server's OS flavor package name and ".zip".
 */
package com.sydalia.infra.files.core.transferred;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.exception.PssInternalException;

// ======================================================
public class TransferredFileZipPerFlavor extends TransferredFile
// ======================================================
{
	//=============================
	public TransferredFileZipPerFlavor(DbServer server, ProductCode productCode, String customLogFilePrefixName) throws PssInternalException
	//=============================
	{
		super(server, productCode, customLogFilePrefixName);
		
		// For example, a base name x with flavor package name p becomes x_p.zip.
		String fileName = super.getFileName() + "_" + getServer().getOsFlavor().getPackageName() + ".zip";
		
		setFileName(fileName);
	}

}
