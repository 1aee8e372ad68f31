/*
 * Common contract for request handlers: each turns request Parameters into a data model or throws
 * SapBiException.
 */
package com.sydalia.sap.bi.requestHandlers;

import com.sydalia.nuf.model.IDataModel;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;

public interface RequestHandlerAPI {
	 IDataModel handle(Parameters params) throws SapBiException;
}
