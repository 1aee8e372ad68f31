package com.sydalia.shared.util.sync.SyncComm;

import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.DataProvider.SrcDbAccessInterface;
import com.sydalia.shared.util.sync.DataProvider.SrcJDBCDbAccess;
import com.sydalia.shared.util.sync.DataProvider.SrcRequestMsgData;

import java.sql.Timestamp;
import java.util.Iterator;

/**
 * Communication handler - handles and dispatches messages.
 * 
 */
public class SrcJDBCMsgHandler extends SrcMsgHandler {
	/**
	 * The sync handler serviceId. In order to work properly the synchronization'client' - part of
	 * the destination server must have a matching serviceId for its initialization.
	 */
	public static final String SERVICE_ID = "in-sync-src-handler";

	/**
	 * Holds no access object until initHandler runs, so the delegating methods below need an
	 * initialized handler.
	 */
	SrcDbAccessInterface srcDbAccessInterface = null;

	/**
	 * Typical init hooks.
	 */
	 protected void initHandler(SrcRequestMsgData data) throws PssInternalException {
		super.initHandler(data);
		// Built after super.initHandler because that call assigns tc, which the JDBC access object
		// is constructed from.
		srcDbAccessInterface = new SrcJDBCDbAccess(tc);
	}

	protected void cleanHandler(SrcRequestMsgData data) throws PssInternalException {
		super.cleanHandler(data);
		// Dropped after each message, so any later delegating call needs a new initHandler first.
		srcDbAccessInterface = null;
	}

	/**
	*Returns if SrcDbAccess instance is valid
	*@return true if the instance is valid
	*/
	public boolean isValid() {
		return srcDbAccessInterface.isValid();
	}

	/**
	*open transaction of the source handler
	*/
	public void openTransaction() throws PssInternalException {
		srcDbAccessInterface.openTransaction();
	}

	/**
	*Commit transaction to the end
	*/
	public void commitTransaction() throws PssInternalException {
		srcDbAccessInterface.commitTransaction();
	}

	/**
	* Cancels the current transaction of the source handler.
	*/
	public void cancelTransaction() throws PssInternalException {
		srcDbAccessInterface.cancelTransaction();
	}

	/**
	* clean up all the data in the session
	*/	
	public void cleanup() throws PssInternalException {
		srcDbAccessInterface.cleanup();
	}

	/**
	* give the number of row in the the selectAll fucntion.
	* @return nuber of row
	*/
	public Integer countAll(boolean isIncludeDeleted) throws PssInternalException {
		return srcDbAccessInterface.countAll(isIncludeDeleted);
	}

	/**
	* Fetch the maximum field odd the last update from the source of the sync process.
	*/
	public Timestamp getSrcMaxUpdateTime() throws PssInternalException {
		return srcDbAccessInterface.getSrcMaxUpdateTime();
		}  

	/**
	* Fetch all data from the source.
	* @return An Iterator of dataImpl Objects
	*/
	public Iterator<?> getAllRows() throws PssInternalException {
		return srcDbAccessInterface.getAllRows();
	}

	/**
	* Fetch data from the source, when the update times is greater than the parameter.
	* @return An Iterator of DataInterface Objects
	*/
	public Iterator<?> getUpdatedRows(Timestamp maxUpdateTime)
		throws PssInternalException {
		return srcDbAccessInterface.getUpdatedRows(maxUpdateTime);
	}

	/**
	* purge all deleted data from the source, when its update time is eariler from
	* a parametr.
	* @return number of rows affected
	*/
	public int purgeDeleted(Timestamp maxUpdateTime)
		throws PssInternalException {
		return srcDbAccessInterface.purgeDeleted(maxUpdateTime);
	}

	/**
	 * The parameters are not consulted; the result only reports whether the access object is
	 * valid.
	 */
	public boolean setDependencies(TaskParameters sp) {
		return srcDbAccessInterface.isValid();
	}
}
