package com.sydalia.shared.loader.productDirectLoad;

import com.sydalia.shared.dbms.jobHistory.JobGroup;
import com.sydalia.shared.dbms.jobHistory.PersistentJobGroup;
import com.sydalia.shared.pw.InstanceServersController;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Document;

/**
 * Template for a product load: subclasses supply the files, tables, columns and rows, and this
 * class runs them through ProductDirectLoader.
 */
public abstract class ProductLoader
{
	protected Logger log = LogService.loadLogger("com.sydalia.shared.loader", null, "IN", "INBA", null, null, false, null, InstanceServersController.getInstance());
	// loader object
	protected ProductDirectLoader m_loader = null;
	// is wanted to send response to pw.
	private boolean m_sendResponseToPW = true; 
	// the jobgroup of the loaded files
	private JobGroup m_jobGroup = null;
	// is the loading succeed
	private boolean m_succeed = true; 
	// last exception encountered during the loading process.
	private Exception m_lastException = null; 
	// files to be loaded to pmdb.
	protected Set<File> m_loadFiles = null;
	// table in the load files.
	protected Set<String> m_tables = null;
	// columns of the current table that is loading to pmdb.
	protected List<Object> m_columns = null;
	// statements in the current table that is loading to pmdb.
	protected Set<String> m_statments = null;
	// current table name.
	protected String m_curTable = null;
	// current file name.
	protected File m_curFile = null;
	// data for sending PW response.
	protected ServerClassDataInterface m_responseData = null;
	
	/**
	 *  constructor from product load.
	 *  create pw job group.
	 * @param procId - procedure id for pw job group
	 * @param jobGroupId - job group id for pw job group
	 * @param jobGroupStart - job group start time for pw job group
	 */
	public ProductLoader(boolean pwResponse, int procId, int jobGroupId, Timestamp jobGroupStart, ServerClassDataInterface data)
	{
		m_sendResponseToPW = pwResponse;
		// A new persistent job group is built from the given ids.
		m_jobGroup = new PersistentJobGroup(procId, jobGroupId, jobGroupStart);
		m_responseData = data;
	}

	/**
	 *  constructor with an existing job group.
	 * @param jobGroup - job group of the loading process.
	 */
	public ProductLoader(boolean pwResponse, JobGroup jobGroup, ServerClassDataInterface data)
	{
		m_sendResponseToPW = pwResponse;
		m_jobGroup = jobGroup;
		m_responseData = data;
	}

	/**
	 * run load process.
	 * do preLoadProcess, loadProcess, send pw response, postLoadProcess.
	 */
	public void runLoadProcess() throws PwLoadException
	{
		// preLoadProcess runs outside the try block, so an exception from it skips both the
		// response and postLoadProcess.
		preLoadProcess();
		try
		{
			loadProcess();
		}
		catch (PwLoadException le)
		{
			m_succeed = false;
			m_lastException = le;
			if (m_sendResponseToPW && m_responseData != null)
			{
				// send response to pw.
				try
				{
					// On failure the response reports m_succeed and m_lastException, which are
					// set from le above.
					m_loader.sendResponseToPW(m_responseData, m_succeed, m_lastException);
				} catch (PssInternalException e)
				{
					// postLoadProcess still runs if sending the response fails, before the wrapped
					// exception is thrown.
					postLoadProcess();
					log.severe("2050157", e);
					throw new PwLoadException("Failed to send response to PMDB.", e);
				}
			}
			postLoadProcess();
			throw le;
		}
		// send response to pw.
		if (m_sendResponseToPW && m_responseData != null)
		{
			try
			{
				m_loader.sendResponseToPW(m_responseData, m_succeed, m_lastException);
			} catch (PssInternalException e)
			{
				log.severe("2050157", e);
				// On the success path, a failure to send the response skips postLoadProcess.
				throw new PwLoadException("Failed to send response to PMDB.", e);
			}
		}
		postLoadProcess();
	}

	/**
	 * create the loader and load each of the product files.
	 * @throws PwLoadException
	 */
	private void loadProcess() throws PwLoadException
	{
		// 1. get product loader.
		m_loader = new ProductDirectLoader();
		// 2. get all product files.
		m_loadFiles = getFiles();
		// A null set aborts the whole load, while an empty set loads nothing and still counts as
		// success.
		if( m_loadFiles == null)
		{
			PwLoadException e = new PwLoadException("Failed to get files for loading.");
			log.severe("2050158", e);
			throw e;			
		}
		if (!m_loadFiles.isEmpty())
		{
			// 3. for each file - 
			Iterator<File> iter = m_loadFiles.iterator();
			File file = null;
			while (iter.hasNext())
			{
				file = iter.next();
				loadFile(file);
			}
		}
	}

	/**
	 * Errors in one file are recorded and swallowed, so the remaining files still load and the
	 * overall run fails only through m_succeed.
	 */
	public void loadFile(File file)
	{
		m_curFile = file;
		try
		{
			// preload file process allow to securce resorses.
			preFileLoading();  
			// running the load process.
 			fileLoadProcess(file);
			// postload file process allow to free resorses.
			postFileLoading();
		}
		catch (Exception e)
		{
			if (m_loader != null)
			{
				try
				{
					// fail current file.
					m_loader.endLoadProcessWithError(e);
				}
				catch (PwLoadException le)
				{
					// The PwLoadException that endLoadProcessWithError always throws is expected
					// here and is only logged at info level.
					log.info("2050163", null, new Object[] { m_curFile.getName()});
				}
				m_succeed = false;
				m_lastException = e;
				postFileLoadingWithError();
			}
		}
	}

	/**
	 * process of loading a file.
	 * @param file
	 * @throws PwLoadException
	 */
	private void fileLoadProcess(File file) throws PwLoadException
	{
		// 1. start load process
		m_loader.startLoadProcess("pw", m_jobGroup);
		// The options are set after startLoadProcess, because startLoadProcess resets them.
		setLoadOptions();
			
		// 2. getting tables in the file.
		m_tables = getTables();
		if( m_tables == null)
		{
			PwLoadException e = new PwLoadException("Failed to get tables.");
			log.severe("2050159", e);
			throw e;			
		}
		String tableName = null;
		Iterator<String> iter = m_tables.iterator();
		// 3. for each table in the file.
		while (iter.hasNext())
		{
			tableName = iter.next();
			m_curTable = tableName;
			preTableLoading();
			tableLoadProcess(tableName);
			postTableLoading();
		}
		// 4. end load process
		m_loader.endLoadProcess();
	}

	private void tableLoadProcess(String tableName) throws PwLoadException
	{
		if (isLoadDataToTable(tableName))
		{
			// 1.start table load process
			m_columns = getTableColumns(tableName);
			if (m_columns == null)
			{
				PwLoadException e = new PwLoadException("Failed to get table columns.");
				log.severe("2050161", e);
				throw e;
			}
			// The table options are applied before startTableLoading, so they are in place when
			// the handler is created.
			setTableOptions();
			m_loader.startTableLoading(tableName, m_columns);
			m_statments = getTableStatments(tableName);
			if (m_statments != null)
			{
				Iterator<String> iter = m_statments.iterator();
				// 2. for each table statment in the file.
				while (iter.hasNext())
				{
					m_loader.addStatement(iter.next());
				}
			}

			// Rows are added after any statements have been passed to the loader.
			rowLoading();
			// 3. end table load process
			m_loader.endTableLoading();
		}
		else
		{
			// 1. deal file without data
			// get table instance id
			int instanceId = getInstanceID(tableName);
			// get table timestamp
			Timestamp timestamp = getTimestamp(tableName);
			// set hash entry
			m_loader.setTableTimestamp(tableName, instanceId, timestamp);
		}
	}

	/**
	 *  set the load options for specific direct load handler. 
	 */
	public void setLoadOptions()
	{
		// specific loader will override this method.
		m_loader.setContinueOnError(false);
		// A retry time of 0 leaves the retry time unchanged.
		m_loader.setRetryTime(0);
	}
	
	/**
	 *  set the table options for specific direct load handler. 
	 */
	public void setTableOptions() throws PwLoadException
	{
		// specific loader will override this method.
		m_loader.setNoCommit(false);
		m_loader.setIgnoreDups(false);
		m_loader.setIgnoreForeign(false);
		m_loader.setSingleCommit(false);
		m_loader.setSingleInserts(false);
		m_loader.deleteTableBeforeLoad(false);
		m_loader.truncateTableBeforeLoad(false);
	}
	
	/**
	 * load rows to the current table.
	 * specific loader will override this method.
	 */
	public void rowLoading() throws PwLoadException
	{
		// specific loader will override this method.
		BufferedReader inputStream = null;
		String curLine = null;
		List<String> curValues = null;
		try
		{
			// Each line of the current file is one row; the reader is not closed if addRow throws.
			inputStream = new BufferedReader(new FileReader(m_curFile));
			while ((curLine = inputStream.readLine()) != null)
			{
				// 1. read next row from file
				curValues = buildRowValues(curLine);
				// 2. add row to pmdb.
				m_loader.addRow(curValues);
			}
			inputStream.close();
		} catch (FileNotFoundException e)
		{
			log.severe("2050162", e);
			throw new PwLoadException("Failed to insert a row to PMDB.", e);
		} catch (IOException e)
		{
			log.severe("2050162", e);
			throw new PwLoadException("Failed to insert a row to PMDB.", e);
		}
	}
	public abstract Set<File> getFiles();

	public abstract Set<String> getTables();

	public abstract List<Object> getTableColumns(String tableId);

	public abstract Set<String> getTableStatments(String tableId);

	public abstract boolean isLoadDataToTable(String tableName);
	
	public abstract int getInstanceID(String tableName);
	
	public abstract Timestamp getTimestamp(String tableName);

	public abstract List<String> buildRowValues(String row);

	/**
	 * return pw response (debug) - can return null, if no response was sent to pw.
	 * @return
	 */ 
	public Document getPWResponse()
	{
		if (m_loader != null)
			return m_loader.getPWResponse();
		return null;
	}

	public void preLoadProcess()
	{
		
	}

	public void postLoadProcess()
	{
		// m_loader is null if preLoadProcess failed; in that case runLoadProcess never reaches
		// this line.
		m_loader.closeHandler();
	}

	public void preTableLoading()
	{
		// concrete type can override this method if wanted.
	}

	public void postTableLoading()
	{
		// concrete type can override this method if wanted.
	}

	public void preFileLoading()
	{
		// concrete type can override this method if wanted.
	}

	public void postFileLoading()
	{
		// concrete type can override this method if wanted.
	}
	public void postFileLoadingWithError()
	{
		// concrete type can override this method if wanted.
	}
}
