/*
 * Gives informer event handlers shared request tag names and one success reply that is written to
 * the caller's output stream.
 */
package com.sydalia.j2ee.focalpoint.informer;

import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

/**
 * Base class for informer event receivers
 */
public abstract class AbstractInformerEventHandler implements
		ServerClassInterface {
	
	public static final String WORK_MODE_TAG = "mode";
	public static final String FREE_PARAMS_TAG = "free-parameters";
	public static final String ID_TAG = "id";
	
	public void writeSuccess(ServerClassDataInterface oData) throws Exception{
		if(oData != null){
			// Progress reply encoded as UTF-8; nothing is written when oData is null.
			String retMsg = "+PROGRESS\n+100 100\n";
			oData.getOutputStream().write(retMsg.getBytes("UTF-8"));
		}
	}
	
}
