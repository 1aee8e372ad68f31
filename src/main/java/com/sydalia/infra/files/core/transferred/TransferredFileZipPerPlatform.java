/*
 * Names a transferred file as a per-platform zip. The parent constructor produces the base name,
 * and this class appends an underscore, the server's OS type package name and ".zip".
 */
package com.sydalia.infra.files.core.transferred;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.exception.PssInternalException;

// =======================================================
public class TransferredFileZipPerPlatform extends TransferredFile
// =======================================================
{
	//=============================
	public TransferredFileZipPerPlatform(DbServer server, ProductCode productCode, String customLogFilePrefixName) throws PssInternalException
	//=============================
	{
		super(server, productCode, customLogFilePrefixName);
		
		// For example, a base name x with OS type package name p becomes x_p.zip.
		String fileName = super.getFileName() + "_" + getServer().getOsType().getPackageName() + ".zip";
		
		setFileName(fileName);
	}
}
