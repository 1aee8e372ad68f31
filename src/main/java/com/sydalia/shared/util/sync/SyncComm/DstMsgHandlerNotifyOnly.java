/*
 * Handles a request without applying its actions: handleMsg ignores the message's contents, wraps
 * the table config that recieve stored in tc into a DstRequestNotifyOnly, passes it to the
 * subclass's handleEvent and answers success. No transaction is opened.
 */
package com.sydalia.shared.util.sync.SyncComm;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.DataProvider.DstAnswerMsgData;
import com.sydalia.shared.util.sync.DataProvider.DstRequestMsgData;
import com.sydalia.shared.util.sync.DataProvider.DstRequestNotifyOnly;

public abstract class DstMsgHandlerNotifyOnly extends ComMsgRequestServer
{
	public Object handleMsg(DstRequestMsgData	msg)	throws PssInternalException
	{
		DstRequestNotifyOnly 	data		= new DstRequestNotifyOnly(tc);
		handleEvent(data);
		
		return new DstAnswerMsgData(true);
	}
	
	public abstract void handleEvent(DstRequestNotifyOnly data) throws PssInternalException;
}
