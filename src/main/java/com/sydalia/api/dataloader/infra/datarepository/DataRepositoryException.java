package com.sydalia.api.dataloader.infra.datarepository;

import com.sydalia.api.sharedutil.utilities.ApiException;

/**
 * Checked failure of a data repository or of its data store engine, such as a broken key
 * or constraint, a missing pool or a wrapped database error.
 */
public class DataRepositoryException extends ApiException {
	public DataRepositoryException(Exception exception) {super(exception);}
	public DataRepositoryException(String msg) { super (msg);  }
}
