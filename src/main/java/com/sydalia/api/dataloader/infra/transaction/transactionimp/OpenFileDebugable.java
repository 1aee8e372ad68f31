/*
 * Lets a saved value write its own readable form into the debug file that DebugFileTranMgr opens
 * during prepare.
 */
package com.sydalia.api.dataloader.infra.transaction.transactionimp;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

public interface OpenFileDebugable extends Serializable {
	public void write(FileOutputStream outputStream) throws IOException;

}
