/*
 * Failure raised while loading transactional data, either wrapping the underlying exception or
 * carrying a message, as FileTranMgr does for unreadable files.
 */
package com.sydalia.api.dataloader.infra.transaction;

import com.sydalia.api.sharedutil.utilities.ApiException;

public class TransLoadException extends ApiException {
	public TransLoadException(Exception exception) {super(exception);}
	public TransLoadException() { }
	public TransLoadException(String msg) { super (msg);  }
}
