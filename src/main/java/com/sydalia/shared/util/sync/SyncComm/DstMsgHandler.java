/*
 * Processes a destination request as one transaction. handleMsg runs the initHandler hook, opens a
 * transaction, then applies the message's actions in list order through the DstDbAccessInterface
 * methods that subclasses supply. Write actions are committed together at the end and answered
 * with a success DstAnswerMsgData, while a read action commits at once and returns its value. On
 * any failure the transaction is cancelled, the connection cleaned up and the error rethrown as an
 * InfraException.
 */
package com.sydalia.shared.util.sync.SyncComm;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.DataProvider.DBAction;
import com.sydalia.shared.util.sync.DataProvider.DstAnswerMsgData;
import com.sydalia.shared.util.sync.DataProvider.DstDbAccessInterface;
import com.sydalia.shared.util.sync.DataProvider.DstMsgData;
import com.sydalia.shared.util.sync.DataProvider.DstRequestMsgData;

import java.sql.Timestamp;

public abstract class DstMsgHandler extends ComMsgRequestServer 
		//
		// Implements the request-recieving handler for the destination DB
		//
		implements DstDbAccessInterface
{
 
	public Object handleMsg(DstRequestMsgData	msg)	throws PssInternalException
	{
		try
		{
			initHandler(msg);
			
			logger.fine("SrcMsgHandler - Handling message ~" +
					"SourceHandler: " + tc.getSrcNode().getHandlerName() + "~" +
					"SourceTable: " + tc.getSrcNode().getTableName() + "~" +
					"SourceConnectionPool: " + tc.getSrcNode().getConnectionPool() + "~" +
					"DestinationHandler: " + tc.getDstNode().getHandlerName() + "~" +
					"DestinationTable: " + tc.getDstNode().getTableName() + "~" +
					"DestinationConnectionPool: " + tc.getDstNode().getConnectionPool() + "~");
			
			openTransaction();
			
			// Actions run strictly in list order, so a DELETE_ALL placed before inserts empties
			// the table first; action codes not listed below are skipped.
			for (DBAction dbAction: msg.getList())
			{
				switch (dbAction.getAction())
				{
				case DstMsgData.INSERT:
			    	logger.fine("DstMsgHandler - INSERT");
					insert(dbAction.getdata());
					break;
					
				case DstMsgData.DELETE:
			    	logger.fine("DstMsgHandler - DELETE ");
					delete(dbAction.getdata());
					break;
					
				case DstMsgData.UPDATE:
			    	logger.fine("DstMsgHandler - UPDATE");
					update(dbAction.getdata());
					break;
					
				case DstMsgData.DELETE_ALL:
			    	logger.fine("DstMsgHandler - DELETE_ALL");
					deleteAll();
					break;
					
				// Read actions end processing: the transaction is committed and the value returned
				// at once, so any actions after one in the list never run.
				case DstMsgData.GET_MAX_UPDATE_TIME:
			    	logger.fine("DstMsgHandler - GET_MAX_UPDATE_TIME");
					Timestamp ts = getDstMaxUpdateTime();
					commitTransaction();
					return ts;
					
				case DstMsgData.COUNT_ALL_INCLUDE_DELETED:
			    	logger.fine("DstMsgHandler - COUNT_ALL_INCLUDE_DELETED");
					Integer result1 = countAll(true);
					commitTransaction();
					return result1;
					
				case DstMsgData.COUNT_ALL:
			    	logger.fine("DstMsgHandler - COUNT_ALL");
					Integer result2 = countAll(false);
					commitTransaction();
					return result2;
					
				default:
					break;
				}
			}
			
			// finish work and commit
			//
			commitTransaction();
			
			// return feedback that the entire process was succesfull
			//
			logger.fine("DstMsgHandler - Returning answer");
	    	return new DstAnswerMsgData(true);
		} 
		catch (Exception e1) 
		{
			String errmsg = "error in sync";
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
				errmsg
			};
			logger.config("1001100", errmsg, parms, e1);
			
			// if there was an error
			// we must cancel the "transaction"
			try 
			{
				// This try always ends by throwing, so its own exception reaches the catch below.
				// That catch calls cleanup a second time and rethrows as an InfraException, so
				// cleanup has to tolerate repeated calls.
				cancelTransaction();
				cleanup();
				if (e1 instanceof InfraException)
				{
					throw e1;
				}
				else
				{
					throw new InfraException(e1, "sync error");
				}
			} 
			catch (Exception e2) 
			{
				cleanup();
				if (e2 instanceof InfraException)
				{
					throw (InfraException) e2;
				}
				else
				{
					throw new InfraException(e2, "sync error");
				}
			}
			
		}
	}

	/**
	 * Default for handlers that cannot count: COUNT_ALL and COUNT_ALL_INCLUDE_DELETED get -1
	 * unless a subclass overrides this.
	 */
	public Integer countAll(boolean includeDeleted) throws com.sydalia.shared.util.exception.PssInternalException
	{
		return new Integer(-1);
	}

	/**
	 * Empty hooks. initHandler runs first in handleMsg, before the transaction is opened;
	 * cleanHandler is not called from handleMsg.
	 */
	protected void	initHandler(DstRequestMsgData	msg)	throws PssInternalException {}
	protected void	cleanHandler(DstRequestMsgData	msg) 	throws PssInternalException {}
}
