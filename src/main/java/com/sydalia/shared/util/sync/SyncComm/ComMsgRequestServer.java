/*
 * Entry point on the receiving side of a sync request: recieve checks that the incoming object is
 * a DstRequestMsgData, stores its table config in tc for subclasses and hands it to handleMsg. Any
 * failure leaves as an InfraException. Failures raised during handling are first logged with the
 * source and destination handler, table and pool names.
 */
package com.sydalia.shared.util.sync.SyncComm;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.sync.Config.TableConfig;
import com.sydalia.shared.util.sync.DataProvider.DstRequestMsgData;
import com.sydalia.shared.util.sync.serialize.ComMsgServer;

public abstract class ComMsgRequestServer extends ComMsgServer
{
	protected static final Logger logger = LogService.loadLogger("com.sydalia.shared.sync", null, "IN", "INBA", null, null, false, "infra.sync");
	
	/**
	 * Set on each call to recieve before handleMsg runs; subclasses read it during handling, and
	 * it keeps the last message's value between calls.
	 */
	protected TableConfig tc;

	public Object recieve(Object data) throws Exception
	{
		try
		{
			if (!(data instanceof DstRequestMsgData))
			{
				throw new InfraException(null, "Instance recieved is not recognized by the dst handler");
			}
			else
			{
				try
				{
					logger.fine("DstMsgHandler - request recieved  \r\n");

					DstRequestMsgData msg = (DstRequestMsgData) data;
					tc = msg.getTableConfig();
					
					return handleMsg(msg);
				} 
				catch (Exception e1) 
				{	
					String msg = "error in sync";
					String alias = tc.getDstNode().getAlias();
					if (alias == null)
					{
						alias = "none";
					}
					Object[] parms = 
					{
						tc.getSrcNode().getHandlerName(),
						tc.getSrcNode().getTableName(),
						tc.getSrcNode().getConnectionPool(),
						tc.getDstNode().getHandlerName(),
						tc.getDstNode().getTableName(),
						tc.getDstNode().getConnectionPool(),
						alias,
						msg
					};
					logger.config("1001100", msg, parms, e1);
					if (e1 instanceof InfraException)
					{
						throw e1;
					}
					else
					{
						throw new InfraException(e1, "sync error");
					}
				}
			}
		} 
		catch (Exception e) 
		{
			// This outer catch wraps every exception, including the one rethrown above and the
			// type-check failure, in a further InfraException.
			throw new InfraException(e, "sync error");
		}
	}
	
	public abstract Object handleMsg(DstRequestMsgData msg) throws PssInternalException;
}
