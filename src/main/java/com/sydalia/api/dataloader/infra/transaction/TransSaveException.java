/*
 * Failure raised by prepare or commit, either wrapping an I/O or load exception or describing a
 * failed rename.
 */
package com.sydalia.api.dataloader.infra.transaction;

import com.sydalia.api.sharedutil.utilities.ApiException;

public class TransSaveException extends ApiException {
	public TransSaveException(Exception exception) {super(exception);}
	public TransSaveException() { }
	public TransSaveException(String msg) { super (msg);  }
}
