/*
 * Copies one configured table from a source handler to a destination handler, with each handler
 * picked from a type string in the table config. run builds the two handlers and the dependency
 * parameters, and then runWorker does the work. For background runs, runWorker first asks the
 * controller for permission. It then checks that the prerequisite tables are already in the shared
 * synchronized list, opens a transaction and runs the algorithm named by the sync type. It commits
 * unless a diff variant found nothing newer, and appends the destination table to the list.
 * Background runs then compare row counts and rebuild the table on a mismatch. Any failure is
 * logged, the transaction is cancelled, and the controller is asked to retest when the run is a
 * background run with dependencies.
 */
package com.sydalia.shared.util.sync.core;

import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.controller.Controller;
import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.sync.Config.TableConfig;
import com.sydalia.shared.util.sync.DataProvider.DataInterface;
import com.sydalia.shared.util.sync.DataProvider.DbAccessMgr;
import com.sydalia.shared.util.sync.DataProvider.DstDbAccessInterface;
import com.sydalia.shared.util.sync.DataProvider.DstJDBCDbAccess;
import com.sydalia.shared.util.sync.DataProvider.DstMsgDbAccess;
import com.sydalia.shared.util.sync.DataProvider.DstMsgNoDbAccess;
import com.sydalia.shared.util.sync.DataProvider.DstMsgNoDbAccessNotifyOnly;
import com.sydalia.shared.util.sync.DataProvider.SrcDbAccessInterface;
import com.sydalia.shared.util.sync.DataProvider.SrcJDBCDbAccess;
import com.sydalia.shared.util.sync.SyncLogger;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

public class TableSync
{
	/**
	 * Deleted-flag values read from the source row; runDiff compares against them ignoring case.
	 */
	static final String TRUE = "t";
	static final String FALSE = "f";

	/**
	 * The product is computed in int arithmetic before widening, and 1,209,600,000 stays below the
	 * int maximum of 2,147,483,647, so it does not overflow.
	 */
	static final long DELAY_FOR_DELETED = 14 * 24 * 60 * 60 * 1000;	// 14 days
	static final long HOUR_MILLIS = 60 * 60 * 1000;

	private static Logger m_logger = SyncLogger.getLogger();

	DbAccessMgr dbAccessMgr;
	TableConfig m_table = null;
	/**
	 * High-water mark read from the source by the time-based algorithms and written to the
	 * destination only after every row has been applied.
	 */
	Timestamp srcMaxUpdateTime = null;
	boolean useSyncManagerForDst = false;
	/**
	 * List shared with the caller: a prerequisite table counts as done only if its name is in it,
	 * and this table's name is added after a successful run. When it is null, both the dependency
	 * check and the append are skipped.
	 */
	List<String> m_dependencySynchronizedTables;
	/**
	 * Starts true so the full algorithms always commit; the diff algorithms clear it when the
	 * source has nothing newer than the destination.
	 */
	boolean m_dataWasChanged = true;
	/**
	 * Controller permission and the "pw" installation checks are made only when this flag is set
	 * and the run is a background one.
	 */
	boolean m_firstSyncInFile;

	public TableSync(TableConfig table, List<String> dependencySynchronizedTables, boolean firstSyncInFile)
	{
		m_table = table;
		m_dependencySynchronizedTables = dependencySynchronizedTables;
		m_firstSyncInFile = firstSyncInFile;
	}

	public boolean run(boolean isBackgroundProcess) throws PssInternalException
	{
		TaskParameters taskParameters = new TaskParameters();
		m_logger.fine("Starting sync step for"+
				 "\n" + m_table.getSrcNode().getHandlerName() +
				 "\n" + m_table.getSrcNode().getTableName() +
				 "\n" + m_table.getSrcNode().getConnectionPool() + 
				 "\n" + m_table.getDstNode().getHandlerName() +
				 "\n" + m_table.getDstNode().getTableName() +
				 "\n" + m_table.getDstNode().getConnectionPool());
		// Handler selection and setDependencies run outside the try, so an unknown handler type
		// propagates to the caller without handleError or a retest.
		chooseHandlers();

		boolean hasDependencies = dbAccessMgr.setDependencies(taskParameters);
		try
		{
			return runWorker(isBackgroundProcess, taskParameters, hasDependencies);
		}
		catch (Exception exp)
		{
			handleError(exp);	
			if (isBackgroundProcess && hasDependencies)
			{
				// Asks the controller to schedule this task again with the same parameters after a
				// failed background run.
				Controller.getInstance().reTest("Sync", taskParameters);
			}					
			return false;
		}		
	}
	
	private boolean runWorker(boolean isBackgroundProcess, TaskParameters taskParameters, boolean hasDependencies) throws PssInternalException
	{
		if (!dbAccessMgr.isValid())
		{
			m_logger.fine("manager not valid - exit");
			return false;
		}
		if (isBackgroundProcess && m_firstSyncInFile)
		{
			if (hasDependencies && !Controller.getInstance().canRun("Sync", taskParameters))
			{
				return false;
			}
			
			if (m_table.getDstNode().getConnectionPool() != null && m_table.getDstNode().getConnectionPool().equals("pw"))
			{
				// Returning true here counts as success, but the destination table is not added to
				// the synchronized list, so tables depending on it will fail their dependency
				// check.
				if (!RegisteredProductPw.TYPE_FOCAL.isInstalledAnywhereInDb())
				{
					// Nothing to synchronize to pw
					return true;
				}
				if (!Controller.getInstance().canRun("SyncToPw", taskParameters))
				{
					return false;
				}
			}
		}			
		// Runs before the transaction opens, so a missing prerequisite throws into run's catch
		// with nothing yet to roll back.
		dependencyCheck();
		dbAccessMgr.openTransaction();
		runSyncAlgorithm();
		// When nothing changed, the transaction is left uncommitted and only cleaned up.
		if (m_dataWasChanged)
		{
			dbAccessMgr.commitTransaction();
		}
		dbAccessMgr.cleanup();
		
		if (m_dependencySynchronizedTables != null)
		{
			m_dependencySynchronizedTables.add(m_table.getDstNode().getTableName());
		}
		if (isBackgroundProcess)
		{
			// The integrity checks open a fresh transaction, because the sync transaction has
			// already been cleaned up above.
			integrityChecks();
		}
		
		m_logger.fine("Ending sync step");	
		return true;
		
	}		
	/**
	 * Logs message 1001100 with the source and destination details and the cause, then tries to
	 * roll back and release resources. An alias of "none" stands in when the destination has no
	 * alias.
	 */
	private void handleError(Exception exp) throws PssInternalException
	{
		String errmsg = "error in table sync";

		String alias = m_table.getDstNode().getAlias();
		if (alias == null)
		{
			alias = "none";
		}
		Object[] parms = {m_table.getSrcNode().getHandlerName(),
						  m_table.getSrcNode().getTableName(),
						  m_table.getSrcNode().getConnectionPool(), 
						  m_table.getDstNode().getHandlerName(),
						  m_table.getDstNode().getTableName(),
						  m_table.getDstNode().getConnectionPool(),
						  alias,
						  errmsg
			};

		m_logger.config("1001100",
				errmsg,
				parms,
				exp);
				
		
		try
		{
			if (dbAccessMgr != null)
			{
				// A failed cancel is ignored so that cleanup is still attempted; a failed cleanup
				// is ignored by the outer catch.
				try
				{
					dbAccessMgr.cancelTransaction();
				}
				catch (Exception exp2)
				{
				}
				dbAccessMgr.cleanup();
			}
		}
		catch (Exception exp2)
		{
		}
	}
	
	/**
	 * Throws for the first listed dependency not yet synchronized. For example, with dependencies
	 * [A, B] and a synchronized list [A], the exception names B.
	 */
	private void dependencyCheck() throws PssInternalException
	{
		List<String> dependencies = m_table.getTableDependencies();
		if (dependencies != null && dependencies.size() > 0)
		{
			for (String table : dependencies)
			{
				
				if (m_dependencySynchronizedTables != null &&
					!m_dependencySynchronizedTables.contains(table))
				{
					throw new InfraException(null, "Dependency check failed. table " + 
													m_table.getDstNode().getTableName() +
													" depends on a successful synchronization of table " +
													table);
				}
			}
		}
	}

	/**
	 * Must run before anything else touches dbAccessMgr; run calls it first, and handleError
	 * checks for null in case it threw.
	 */
	private void chooseHandlers() throws PssInternalException
	{	
		String srcHandlerType = m_table.getSrcNode().getHandlerType();
		SrcDbAccessInterface srcHandler = getSrcHandler(srcHandlerType);

		String dstHandlerType = m_table.getDstNode().getHandlerType();
		DstDbAccessInterface dstHandler = getDstHandler(dstHandlerType);

		dbAccessMgr = new DbAccessMgr(srcHandler, dstHandler);
	}

	/**
	 * Only "jdbc" is accepted for sources; null and any other value throw.
	 */
	private SrcDbAccessInterface getSrcHandler(String name) throws PssInternalException
	{
		if (name == null)
		{
			throw new InfraException(null, "handler type must be specified");
		}
		else if (name.equals("jdbc"))
		{
			return new SrcJDBCDbAccess(m_table);
		}
		else
		{
			throw new InfraException(null, "wrong handler type chosen(" + name + ")");
		}
	}

	/**
	 * Accepts jdbc and the three msg variants; null and any other value throw.
	 */
	private DstDbAccessInterface getDstHandler(String name) throws PssInternalException
	{
		if (name == null)
		{
			throw new InfraException(null, "handler type must be specified");
		}

		else if (name.equals("jdbc"))
		{
			return new DstJDBCDbAccess(m_table);
		}

		else if (name.equals("msg"))
		{
			return new DstMsgDbAccess(m_table);
		}

		else if (name.equals("msg-no-db"))
		{
			return new DstMsgNoDbAccess(m_table);
		}

		else if (name.equals("msg-no-db-notify-only"))
		{
			return new DstMsgNoDbAccessNotifyOnly(m_table);
		}

		else
		{
			throw new InfraException(null, "wrong handler type chosen(" + name + ")");
		}
	}

	/**
	 * Only the two diff types are checked; other sync types open and commit an empty transaction.
	 */
	private void integrityChecks() throws PssInternalException
	{
		dbAccessMgr.openTransaction();
		if ("diff".equals(m_table.getSyncType()))
		{
			checkIntegrity(false);
		}
		else if ("diff_keep_deleted".equals(m_table.getSyncType()))
		{
			// Counts are compared both with and without deleted rows, since this algorithm keeps
			// deleted rows in the destination.
			checkIntegrity(true);
			checkIntegrity(false);
		}
		dbAccessMgr.commitTransaction();
		dbAccessMgr.cleanup();
	}
	
	
	/**
	 * Dispatches on the configured sync type string; an unrecognized type throws and ends in
	 * handleError.
	 */
	private void runSyncAlgorithm() throws PssInternalException
	{
		if ("full".equals(m_table.getSyncType()))
		{
			runFull();
		}
		else if ("full_update_without_time".equals(m_table.getSyncType()))
		{
			runFullUpdate(false);	
		}
		else if ("full_update".equals(m_table.getSyncType()))
		{
			runFullUpdate(true);	
		}
		else if ("diff".equals(m_table.getSyncType()))
		{
			runDiff();
		}
		else if ("diff_keep_deleted".equals(m_table.getSyncType()))
		{
			runDiffKeepDeleted();
		}			
		else if ("diff_update".equals(m_table.getSyncType()))
		{
			runDiffUpdate();
		}			
		else
		{
			throw new InfraException(null, "unknown sync algorithm (" + m_table.getSyncType() + ")");
		}
	}
	
	
	private void runFull() throws PssInternalException{
		m_logger.fine("entering runFull");
		
		// The destination is emptied first, and the rebuild happens inside the caller's
		// transaction.
		dbAccessMgr.getDst().deleteAll();
		
		Iterator<?> iter;
		SrcDbAccessInterface src = dbAccessMgr.getSrc();
		if (src instanceof SrcJDBCDbAccess)
		{
			SrcJDBCDbAccess jdbcSrc = (SrcJDBCDbAccess)src;
			// Besides the "full" type, checkIntegrity also reaches this method for diff types, so
			// the flag is false only when a "diff" table is being rebuilt.
			if (m_table.getSyncType().equals("diff"))
			{
				iter = jdbcSrc.getAllRows(false);
			}
			else
			{
				iter = jdbcSrc.getAllRows(true);
			}
		}
		else
		{
			iter = src.getAllRows();
		}
		while (iter.hasNext())
		{
			m_logger.fine("runFull insert");
			dbAccessMgr.getDst().insert((DataInterface)iter.next());
		}
		
		m_logger.fine("exiting runFull");
		
	}
	
	
	/**
	 * Rebuilds the destination from scratch; when checkTimes is true, the rebuild is skipped if
	 * the two high-water marks are equal.
	 */
	private void runFullUpdate(boolean checkTimes) throws PssInternalException{
		m_logger.fine("entering runFullUpdate");

		srcMaxUpdateTime = dbAccessMgr.getSrcMaxUpdateTime();
		
		m_logger.fine("srcMaxUpdateTime = " + srcMaxUpdateTime.toString()); 
		if (checkTimes)
		{
			Timestamp dstMaxUpdateTime = dbAccessMgr.getDstMaxUpdateTime();
			// This is an exact comparison: any difference, including a destination that is newer
			// than the source, triggers a rebuild.
			if (dstMaxUpdateTime.getTime() == srcMaxUpdateTime.getTime())
			{
				// destination is up to date
				m_logger.fine("up to date");
				return;
			}
		}
		
		dbAccessMgr.getDst().deleteAll();
		
		Iterator<?> iter = dbAccessMgr.getSrc().getAllRows();
		while (iter.hasNext())
		{
			m_logger.fine("Inserting record");
			dbAccessMgr.getDst().insert((DataInterface)iter.next());
		}

		m_logger.fine("Setting destination new update time");
		
		// The destination's high-water mark is set to the source value read at the start, not to
		// any value from the copied rows.
		dbAccessMgr.getDst().setDstMaxUpdateTime(srcMaxUpdateTime);
	}	

	
	/**
	 * A java.sql.Date is converted through its millisecond value. A Timestamp or null passes
	 * through, and any other type fails the cast with a ClassCastException.
	 */
	private Timestamp makeTimestamp(Object o)
	{
		Timestamp t;
		if (o instanceof Timestamp)
		{
			t = (Timestamp)o;
		}
		else if (o instanceof Date)
		{
			Date d = (Date) o;
			t = new Timestamp(d.getTime());
		}
		else
		{
			t = (Timestamp)o;
		}
		return t;
		
	}
	
	/**
	 * Applies only the rows changed since the destination's high-water mark, mapping each one to
	 * an insert, update or delete.
	 */
	private void runDiff() throws PssInternalException
	{
		m_logger.fine("entering runDiff");
		srcMaxUpdateTime = dbAccessMgr.getSrcMaxUpdateTime();
		Timestamp maxUpdateTime = dbAccessMgr.getDstMaxUpdateTime();
		m_logger.fine("srcMaxUpdateTime = " + srcMaxUpdateTime.toString() + "~" +
								  "maxUpdateTime (destination) = " + maxUpdateTime.toString());
	
		// For example, if the source and destination marks are both 10:00, nothing is read and the
		// transaction is not committed.
		if (srcMaxUpdateTime.getTime() <= maxUpdateTime.getTime())
		{
			m_logger.fine("no update required");
			m_dataWasChanged = false;
			return;
		}
		Iterator<?> iter = dbAccessMgr.getSrc().getUpdatedRows(maxUpdateTime);
		while (iter.hasNext())
		{
			m_logger.fine("Handling update rows");
			DataInterface di = (DataInterface)iter.next();
			Timestamp createdTime = makeTimestamp(di.getFieldValue(m_table.getSrcNode().getCreateTimeField()));

			// A row created after the destination's mark is new to the destination, so it is
			// inserted unless it is already flagged deleted; a row created and deleted within the
			// same window is skipped entirely.
			if (createdTime.getTime() > maxUpdateTime.getTime())
			{
				String deleted = (String)di.getFieldValue(m_table.getSrcNode().getDeletedField());
				if (deleted.equalsIgnoreCase(TableSync.FALSE))
				{
					m_logger.fine("Inserting record");
					
					dbAccessMgr.getDst().insert(di);
				}
			}
			else
			{
				String deleted = (String)di.getFieldValue(m_table.getSrcNode().getDeletedField());
				// An older row flagged "t" is deleted, and any other flag value leads to an
				// update.
				if (deleted.equalsIgnoreCase(TableSync.TRUE))
				{
					m_logger.fine("Deleting record");
					dbAccessMgr.getDst().delete(di);
				}
				else
				{
					m_logger.fine("Updating record");
					dbAccessMgr.getDst().update(di);
				}
			}
		}

		m_logger.fine("Setting destination new update time " + srcMaxUpdateTime.toString());
		
		// The mark advances only after every row is applied, within the same transaction, so a
		// failure part-way leaves the old mark for the next run.
		dbAccessMgr.getDst().setDstMaxUpdateTime(srcMaxUpdateTime);
		m_logger.fine("exiting runDiff");
	
	}
	

	
	
	/**
	 * Like runDiff, except that deleted rows are never removed or skipped: they are inserted or
	 * updated, so the destination keeps them.
	 */
	private void runDiffKeepDeleted() throws PssInternalException
	{
		m_logger.fine("Entering runDiffKeepDeleted");
		srcMaxUpdateTime = dbAccessMgr.getSrcMaxUpdateTime();
		Timestamp dstMaxUpdateTime = dbAccessMgr.getDstMaxUpdateTime();
		m_logger.fine("srcMaxUpdateTime (" + srcMaxUpdateTime.toString() + ") " + 
								  "dstMaxUpdateTime (" + dstMaxUpdateTime.toString() + ")");
		if (srcMaxUpdateTime.getTime() > dstMaxUpdateTime.getTime())
		{
			Iterator<?> iter = dbAccessMgr.getSrc().getUpdatedRows(dstMaxUpdateTime);
			while (iter.hasNext()){
				DataInterface di = (DataInterface)iter.next();
				rowHandleDiffKeepDeleted(di, dstMaxUpdateTime);
			}
			m_logger.fine("Setting destination new update time ");
			dbAccessMgr.getDst().setDstMaxUpdateTime(srcMaxUpdateTime);
		}
		else
		{
			m_dataWasChanged = false;
		}
		m_logger.fine("Exiting runDiffKeepDeleted ");
	}

	
	
	/**
	 * A count of -1 from either side means the handler cannot count, and the check is skipped. On
	 * a mismatch, message 1001102 is logged with both counts and the table is rebuilt by runFull
	 * inside the integrity transaction.
	 */
	private void checkIntegrity(boolean includeDeleted) throws PssInternalException
	{
		int srcCount = dbAccessMgr.getSrc().countAll(includeDeleted);
		int dstCount = dbAccessMgr.getDst().countAll(includeDeleted);
		m_logger.fine("src count:dst count(" + srcCount + ":" + dstCount + ")");
		if (srcCount == -1 || dstCount == -1)
		{
			// check not supported
			return;
		}
		if (srcCount != dstCount)
		{
			String alias = m_table.getDstNode().getAlias();
			if (alias == null)
			{
				alias = "none";
			}
			Object[] parms = {m_table.getSrcNode().getHandlerName(),
							  m_table.getSrcNode().getTableName(),
							  m_table.getSrcNode().getConnectionPool(), 
							  m_table.getDstNode().getHandlerName(),
							  m_table.getDstNode().getTableName(),
							  m_table.getDstNode().getConnectionPool(),
							  alias,
							  new Integer(srcCount),
							  new Integer(dstCount)};
			
			m_logger.config("1001102",
					"error in sync",
					parms);
			// runFull does not set a new high-water mark, so the destination keeps the one written
			// during the sync.
			runFull();
		}
	}
	
	
	private void rowHandleDiffKeepDeleted(DataInterface di, Timestamp dstMaxUpdateTime) throws PssInternalException
	{
		// The choice between insert and update rests only on the creation time compared with the
		// destination's old mark; the deleted flag does not change the action.
		Timestamp createdTime = makeTimestamp(di.getFieldValue(m_table.getSrcNode().getCreateTimeField()));

		if (createdTime.getTime() > dstMaxUpdateTime.getTime())
		{
			m_logger.fine("Inserting record");
			dbAccessMgr.getDst().insert(di);
		}
		else
		{
			m_logger.fine("Updating record");
			dbAccessMgr.getDst().update(di);
		}	
	}



	/**
	 * Every changed row is passed to insert, with no update or delete path. This suits append-only
	 * tables whose changed rows are all new.
	 */
	private void runDiffUpdate() throws PssInternalException
	{
		m_logger.fine("Entering runDiffUpdate");
		srcMaxUpdateTime = dbAccessMgr.getSrcMaxUpdateTime();
		Timestamp maxUpdateTime = dbAccessMgr.getDstMaxUpdateTime();
		m_logger.fine("srcMaxUpdateTime = " + srcMaxUpdateTime.toString() + "~" +
								  "maxUpdateTime (destination) = " + maxUpdateTime.toString());
		if (srcMaxUpdateTime.getTime() > maxUpdateTime.getTime())
		{
			Iterator<?> iter = dbAccessMgr.getSrc().getUpdatedRows(maxUpdateTime);
			while (iter.hasNext())
			{
				m_logger.fine("Inserting record");
				dbAccessMgr.getDst().insert((DataInterface)iter.next());
			}
	
			m_logger.fine("Setting destination new update time " + srcMaxUpdateTime.toString());
			
			dbAccessMgr.getDst().setDstMaxUpdateTime(srcMaxUpdateTime);
		}
		else
		{
			m_dataWasChanged = false;
		}
		m_logger.fine("Exising runDiffUpdate");
	}

	
	
}
