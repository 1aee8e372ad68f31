/*
 * Serves requests on the source side of a table sync: it accepts only request messages, takes the
 * table configuration from the request and runs the request's first database action through the
 * abstract data-access methods that a subclass supplies. recieve checks the message type and calls
 * handleMsg, which must call initHandler first so that tc is set before anything reads it, then
 * passes the action to handleAction. Each read runs inside its own open and commit transaction. On
 * failure the error is logged with the source and destination node details, the transaction is
 * cancelled, cleanup runs, and the error is rethrown as an InfraException.
 */
package com.sydalia.shared.util.sync.SyncComm;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.sync.Config.TableConfig;
import com.sydalia.shared.util.sync.DataProvider.DBAction;
import com.sydalia.shared.util.sync.DataProvider.DataInterface;
import com.sydalia.shared.util.sync.DataProvider.SrcAnswerMsgData;
import com.sydalia.shared.util.sync.DataProvider.SrcDbAccessInterface;
import com.sydalia.shared.util.sync.DataProvider.SrcMsgData;
import com.sydalia.shared.util.sync.DataProvider.SrcRequestMsgData;
import com.sydalia.shared.util.sync.serialize.ComMsgServer;

import java.sql.Timestamp;
import java.util.Iterator;

/**
 * Communication handler - handles and dispatches messages.
 * 
 */
public abstract class SrcMsgHandler extends ComMsgServer implements SrcDbAccessInterface{
	
	/**
	 * One logger for the class; failures are logged at config level with the code "1001100" and an
	 * array of node parameters.
	 */
	private static Logger logger = LogService.loadLogger("com.sydalia.shared.sync", null, "IN", "INBA", null, null,
			false, "infra.sync");

	/**
	 * Table configuration of the request being handled, set by initHandler and read by the logging
	 * and by the answer objects.
	 */
	TableConfig tc;

	/**
	 * Receive method is called when a "request" is sent to this serivce.
	 */
	public Object recieve(Object data) throws Exception {
		// Anything thrown in here, including the InfraException for an unrecognized type, is
		// wrapped once more in a new InfraException with the text "sync error".
		try {
			if(!(data instanceof SrcRequestMsgData)) {
				throw new InfraException(null, "Instance recieved is not recognized by the src handler");
			}
			try {
				logger.fine("SrcMsgHandler - request recieved ");
				return handleMsg((SrcRequestMsgData)data);
			} catch(Exception ex) {
				String errmsg = "error in synccom - source side";
				// A null destination alias is logged as "none".
				String alias = tc.getDstNode().getAlias();
				if(alias == null) {
					alias = "none";
				}
				Object [] parms = { tc.getSrcNode().getHandlerName(),
									tc.getSrcNode().getTableName(),
									tc.getSrcNode().getConnectionPool(),
									tc.getDstNode().getHandlerName(),
									tc.getDstNode().getTableName(),
									tc.getDstNode().getConnectionPool(),
									alias,
									errmsg };
				logger.config("1001100", errmsg, parms, ex);
				// An InfraException is rethrown unchanged and any other exception is wrapped in
				// one, so the outer catch always receives an InfraException.
				if(ex instanceof InfraException) {
					throw (InfraException)ex;
				} else {
					throw new InfraException(ex, "sync error");
				}
			}
		} catch (Exception e) {
			throw new InfraException(e, "sync error");
		}
	}

	/**
	 * Handles only the first DBAction from the request's iterator. An empty iterator is answered
	 * with SrcAnswerMsgData(true) and no database call.
	 */
	public Object handleMsg(SrcRequestMsgData data) throws PssInternalException {
		try {
			initHandler(data);
			
			logger.fine("SrcMsgHandler - Handling message ~" +
				"SourceHandler: " + tc.getSrcNode().getHandlerName() + "~" +
				"SourceTable: " + tc.getSrcNode().getTableName()+ "~" +
				"SourceConnectionPool: " + tc.getSrcNode().getConnectionPool() + "~" +
				"DestinationHandler: " + tc.getDstNode().getHandlerName() + "~" +
				"DestinationTable: " + tc.getDstNode().getTableName() + "~" +
				"DestinationConnectionPool: " + tc.getDstNode().getConnectionPool() + "~");
			Iterator<?> iter = data.getIterator();
			if(iter.hasNext()) {
				DBAction dbAction = (DBAction)iter.next();
				return handleAction(dbAction);
			}
			else {
				logger.log(Level.FINE, "SrcMsgHandler - Returning answer ~");
				return (new SrcAnswerMsgData(true));
			}
		} catch (Exception ex) {
			// The InfraException thrown inside the following try is itself caught by the inner
			// catch. So on every error path cleanup runs a second time before the same exception
			// is rethrown, and it also runs when cancelTransaction fails.
			String errmsg = "error in synccom - source side";
			Object [] parms = { tc.getSrcNode().getHandlerName(),
								tc.getSrcNode().getTableName(),
								tc.getSrcNode().getConnectionPool(),
								tc.getDstNode().getHandlerName(),
								tc.getDstNode().getTableName(),
								tc.getDstNode().getConnectionPool(),
								errmsg };
			logger.config("1001100", errmsg, parms, ex);
			try {
				cancelTransaction();
				cleanup();
				if(ex instanceof InfraException) {				
					throw (InfraException)ex;
				} else {
					throw new InfraException(ex, "sync error");
				}
			} catch(Exception e) {
				cleanup();			
				if(e instanceof InfraException) {
					throw (InfraException)e;
				} else {
					throw new InfraException(e, "sync error");
				}
			}
		}
	}
	
	/**
	 * Handle a message at the source side.
	 */
	protected Object handleAction(DBAction dba) throws PssInternalException {
		// Each case opens a transaction, reads, and commits before it builds the answer. Row
		// iterators are drained into SrcAnswerMsgData only after the commit.
		switch(dba.getAction()) {
			case SrcMsgData.GET_MAX_UPDATE_TIME: // get max update time
			{
				logger.fine("SrcMsgHandler - GET_MAX_UPDATE_TIME ~");
				openTransaction();			
				Timestamp ts = getSrcMaxUpdateTime();
				commitTransaction();
				return ts;
			}
			case SrcMsgData.GET_All_ROWS: // get all rows
			{
				logger.fine("SrcMsgHandler - GET_All_ROWS ~");
				openTransaction();			
				Iterator<?> iter = getAllRows();
				commitTransaction();
				SrcAnswerMsgData samd = new SrcAnswerMsgData(tc);
				while(iter.hasNext())
					samd.addResult((DataInterface)iter.next());
				return samd;
			}
			case SrcMsgData.GET_UPDATED_ROWS: // get updated rows
			{
				logger.fine("SrcMsgHandler - GET_UPDATED_ROWS ");
				openTransaction();		
				// The lower bound comes from the "MaxUpdateTime" field of the action's data and is
				// cast to Timestamp.
				Iterator<?> iter1 = getUpdatedRows((Timestamp)dba.getdata().getFieldValue("MaxUpdateTime") );
				commitTransaction();
				SrcAnswerMsgData samd1 = new SrcAnswerMsgData(tc);
				while(iter1.hasNext())
					samd1.addResult((DataInterface)iter1.next());
				return samd1;
			}
			case SrcMsgData.COUNT_ALL: // count all
			{
				logger.fine("SrcMsgData - COUNT_ALL");
				openTransaction();
				// Passing false leaves deleted rows out of the count; COUNT_ALL_INCLUDE_DELETED
				// below passes true.
				Integer result2 = countAll(false);
				commitTransaction();
				return result2;
			}
			case SrcMsgData.COUNT_ALL_INCLUDE_DELETED: // count all including deleted
			{
				logger.fine("SrcMsgData - COUNT_ALL_INCLUDE_DELETED");
				openTransaction();
				Integer result1 = countAll(true);
				commitTransaction();
				return result1;
			}
		}
		// An action code that matches no case gets a plain SrcAnswerMsgData(true) answer.
		return new SrcAnswerMsgData(true);
	}
	
	/**
	 * Typical init hooks.
	 */
	protected void initHandler(SrcRequestMsgData data) throws PssInternalException {
		// Subclasses override this, call super first so tc is set, then build their data access
		// from it.
		tc = data.getTableConfig();
	}

	protected void cleanHandler(SrcRequestMsgData data) throws PssInternalException {
	}
}
