/*
 * Unchecked exception that TransactionManager.getManager raises when no manager was initialized;
 * the constructors pass a cause or a message to ApiRTException.
 */
package com.sydalia.api.dataloader.infra.transaction;

import com.sydalia.api.sharedutil.utilities.ApiRTException;

public class TranRTException extends ApiRTException {
	public TranRTException() {}; 
	public TranRTException(Exception ex) { super(ex);}
	public TranRTException(String msg) { super (msg); }
}
