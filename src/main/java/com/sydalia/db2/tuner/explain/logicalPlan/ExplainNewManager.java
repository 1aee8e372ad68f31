/*
 * Runs a batch explain for one cluster, driven by an XML request. serverClassFunction hands the
 * request to the static batchExplainCall, which reads the instance, cluster and TOP-STATEMENTS
 * values. batchExplainCallLogic then builds a manager on the first cluster instance it can connect
 * to and calls batchExplain. batchExplain has selectStatementsPopulation fill m_statementsHVArray
 * with the top statement hash values, then passes each one to ExplainManager.doExplain. The
 * selection must run before the loop because both share that list and m_explainProcessTime.
 * Connections are released once the batch ends.
 */
package com.sydalia.db2.tuner.explain.logicalPlan;

import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.db.dblayer.batch.SQLStatement;
import com.sydalia.db2.tuner.explain.util.ExplainException;
import com.sydalia.db2.tuner.util.RegistryManager;
import com.sydalia.db2.tuner.util.StatementManager;
import com.sydalia.db2.tuner.util.TunerErrorCodes;
import com.sydalia.db2.tuner.util.TunerLogger;
import com.sydalia.db2.tuner.util.TunerLoggerManager;
import com.sydalia.shared.loader.LoadBuilder;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.time.PsDateFormat;

import java.util.ArrayList;
import java.util.Date;

import org.jdom.Element;

public class ExplainNewManager implements ServerClassInterface
{
	/**
	 * A new ExplainManager is created on each batchExplain call, so no state from it carries over
	 * between batches.
	 */
	private ExplainManager m_explainManager;
	/**
	 * Only the private constructor sets this, so an instance made with the default constructor has
	 * no connections and cannot run batchExplain.
	 */
	private DB2ConnectionManager db2ConnMgr;
	/**
	 * Hash values in the order the query returns them; rebuilt empty at the start of every
	 * selectStatementsPopulation call.
	 */
	private ArrayList<Long> m_statementsHVArray;
	private static final String EXPLAIN =  "explain";
	private static final String COLLECT_TOP_N_STATEMENTS_FOR_EXPLAIN_NEW = "collect_top_n_statements_for_explain_new";
	public static final int defaultMaxFailures = 10;
	/**
	 * Fallback for the timeslice bind variable, used when the registry lookup throws an
	 * ExplainException.
	 */
	private static final int defaultNewExplainTimeslice = 30;
	private Date m_explainProcessTime;
	
	//CONSTRUCTORS
	private ExplainNewManager(String instanceFromPoolXML) throws ExplainException
	{
		// A failure to connect here throws ExplainException, which batchExplainCallLogic treats as
		// "try the next cluster instance".
		db2ConnMgr = new DB2ConnectionManager(instanceFromPoolXML);
	}
	
	//default constructor
	public ExplainNewManager()
	{
		
	}

	/**
	 * Returns how many statement hash values the named query found and stores them in
	 * m_statementsHVArray for batchExplain.
	 */
	private Integer selectStatementsPopulation(int clusterID, int topStatementsToExplain)
	throws ExplainException 
	{
		m_statementsHVArray = new ArrayList<Long>();
		TunerLogger logger = TunerLoggerManager.getInstance();
		
		try 
		{
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In selectStatementsPopulation()");
			// Formatting the current time as GMT and parsing it back gives the Date bound as the
			// explain time; any failure becomes an ExplainException.
			m_explainProcessTime = PsDateFormat.parse(PsDateFormat.formatGMT(System.currentTimeMillis()));
		}
		catch(Exception e)
		{
			throw new ExplainException("Failed to get explain time",
										TunerErrorCodes.EC_DB2_ERROR_DURING_DB2_EXPLAIN, e);
		}
		int newExplainTimesliceDefault;
		try 
		{
			// A registry failure is not fatal: the timeslice falls back to 30.
			newExplainTimesliceDefault = RegistryManager.getInstance().getNewExplainTimesliceDefault();
		} 
		catch (ExplainException error)  
		{	   
			newExplainTimesliceDefault = defaultNewExplainTimeslice; 
		}
		
		// The order must match the placeholders of the named statement: cluster id, top N,
		// timeslice, then explain time.
		Object [] statementBindVariables = new Object[4];
		statementBindVariables[0] = clusterID;
		statementBindVariables[1] = topStatementsToExplain;
		statementBindVariables[2] = newExplainTimesliceDefault;
		statementBindVariables[3] = m_explainProcessTime;
		
		RowSet rowSet = null;
		Integer numberOfStatementsFound;
		try 
		{
			SQLStatement sqlStatement = StatementManager.getSQLStatement(COLLECT_TOP_N_STATEMENTS_FOR_EXPLAIN_NEW,
																				 EXPLAIN);
			rowSet = sqlStatement.execute(db2ConnMgr.getPWConnection(),
										  null, statementBindVariables, true);
			// Each row adds one value from UDSM_STATEMENT_HV; duplicate values are kept as
			// separate entries.
			while(rowSet.next())
			{
				Long statementHV = new Long(rowSet.getLong("UDSM_STATEMENT_HV"));
				m_statementsHVArray.add(statementHV);
			}

			numberOfStatementsFound = new Integer(m_statementsHVArray.size());
			// With no rows it returns 0 early, and the finally block still closes the rowset.
			if (numberOfStatementsFound.intValue() == 0)
			{
				logger.log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "There are no statements to explain");
				return numberOfStatementsFound;
			}
		}
		catch(Exception e)
		{
			throw new ExplainException("Failed to get statements population",
										TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
		}
		finally
		{
			// A close failure throws from finally, which replaces any exception or return value
			// already in progress.
			if (rowSet != null)
			{
				try 
				{ 
					rowSet.close(); 
				}
				catch (DBLayerException e)
				{
					throw new ExplainException("failed to close COLLECT_TOP_N_STATEMENTS_FOR_EXPLAIN_NEW rowset",
												TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
				}
			}
		}
		logger.log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "There are "+ numberOfStatementsFound + " statements to explain");
		return numberOfStatementsFound;
		
	}

	/**
	 * Returns the number of statements selected, not the number explained successfully; a
	 * statement that fails with ExplainException is logged and skipped.
	 */
	public Integer batchExplain(int clusterID, int numberOfStatements)
		throws ExplainException
	{
		m_explainManager = new ExplainManager();
		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In batchExplain()");
		//get the statements population
		Integer statementsFound = selectStatementsPopulation(clusterID, numberOfStatements);
		// Returns at once when nothing was selected; the caller's finally block still releases the
		// connections.
		if (statementsFound.intValue() == 0)
		{
			return statementsFound;
		}
		//loop on each statement and explain
		int countOfFailures = 0;
		for (int i=0; i < m_statementsHVArray.size(); i++)
		{
			try
			{
				//an ExplainException only skips this statement, any other exception ends the batch
				m_explainManager.doExplain(m_statementsHVArray.get(i).longValue(), clusterID, db2ConnMgr, EXPLAIN); 
			}
			catch (ExplainException e)
			{
				TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "Failed to explain statement hv = "
						                                + m_statementsHVArray.get(i) + "\n" + e.getDebugMessage()
						                                + "\n" + e.getMessage() + "\n" + e.getCause());
				countOfFailures++;
			}
			catch (Exception e)
			{
				// Any exception other than ExplainException stops the loop, so the remaining
				// statements are not explained.
				TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "Failed to explain statement " + e.getMessage()
						+ "\n" + e.getStackTrace().toString(), e);
				throw new ExplainException("Failed to explain statement",
						                   TunerErrorCodes.EC_DB2_INTERNAL_EXPLAIN_ERROR, e);
			}
		}
		
		db2ConnMgr.releaseConnections();
		return statementsFound;
	}

	/**
	 * Runs a batch explain for the request given in the XML data
	 * and writes any error to the response.
	 */
	public void serverClassFunction(ServerClassDataInterface data) throws Exception
	{
		LoadBuilder loader;

		//Extract the XML data
		Element tunerInfo = data.getXml().getRootElement();

		// The response, including any error, is written through this builder to the request's
		// output stream.
		loader = new LoadBuilder(data.getOutputStream());

		try
		{
			batchExplainCall(tunerInfo, loader);
		} 
		catch (Throwable e)
		{
			String errorMessageText = e.getMessage(); 
			// Every Throwable becomes error code 999 in the response and is not rethrown, so the
			// caller sees a normal return.
			loader.addErrorToResponse(999, errorMessageText);
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_INFO, errorMessageText, e);
		} 
		finally
		{
			// Flushing in finally sends the response even after an error.
			loader.flushStream();
		}
	}

	/**
	 * Reads the request parameters from the root element and passes them to batchExplainCallLogic.
	 */
	private static void batchExplainCall(Element tunerInfo, LoadBuilder loader) throws
	ExplainException, Exception
	{
		
		//Get the instance info
		int instanceID;
		String instanceName;
		String hostName;
		int clusterID;
		int maxStatements;
		
		try 
		{
			 // A missing child element gives null to parseInt, which throws; that exception, and
			 // any other in this block, is wrapped in one ExplainException.
			 instanceID = Integer.parseInt(tunerInfo.getChildText("INSTANCE-ID"));
			 instanceName = tunerInfo.getChildText("SID-NAME");
			 hostName = tunerInfo.getChildText("HOST-NAME");
			 clusterID = Integer.parseInt(tunerInfo.getChildText("CLUSTER-ID"));
			 TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Running on "
					                        + instanceName + "("
					                        + instanceID + ") "
					                        + hostName);
			 // TOP-STATEMENTS is read as an attribute of the root element, not as a child; if it
			 // is missing, getValue on null throws, and that is wrapped as well.
			 maxStatements = Integer.parseInt(tunerInfo.getAttribute("TOP-STATEMENTS").getValue());
		}
 		catch(Exception e)
		{
			throw new ExplainException("Unable to get batch explain pw request parameters", TunerErrorCodes.EC_DB2_ERROR_DURING_DB2_EXPLAIN, e);
		}
		
		
		//continue with batch explain logic
		batchExplainCallLogic(clusterID, instanceID, instanceName, hostName, maxStatements, loader);
	}

	/**
	 * Connects through the cluster's instances in order, runs one batch on the first one that
	 * connects, and always releases its connections.
	 */
	private static void batchExplainCallLogic (int clusterID, int instanceID, String instanceName, String hostName, int numberOfStatements, LoadBuilder loader)
			throws ExplainException
	{

		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "*** EXPLAIN BATCH PROCESS START" + " (instance name:"
				                             + instanceName + ") ***");
		ExplainNewManager explainNewManager = null;
		//connect through the first cluster instance that can be reached, then run the batch
		boolean success = false;
				
		ArrayList<String> connectionArray = ClusterManager.getClusterInstances(clusterID);
		// The loop stops at the first instance whose constructor succeeds, because success is then
		// set.
		for (int i=0; i < connectionArray.size() && ! success; i++)
		{
			try
			{
				explainNewManager = new ExplainNewManager(connectionArray.get(i));
			}
			catch(ExplainException e)
			{
				TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, e.getDebugMessage()
														   + "\n" + e.getMessage()
														   + "\n" + e.getCause());
				// Only a failure on the last instance is rethrown; failures on earlier instances
				// are logged at FINER and the next one is tried.
				if (i == connectionArray.size()-1)
				{
					TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_INFO, e.getDebugMessage()
							   + "\n" + e.getMessage()
							   + "\n" + e.getCause());
					if (explainNewManager != null && explainNewManager.db2ConnMgr != null)
					{
						explainNewManager.db2ConnMgr.releaseConnections();
					}
					throw e;
				}
			}
			if (explainNewManager != null)success = true;
		}

		try
		{
			// An ExplainException from the batch is logged at INFO and swallowed, so the response
			// gets no error entry; other exceptions still propagate.
			explainNewManager.batchExplain(clusterID, numberOfStatements);
		}
		catch(ExplainException e)
		{
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_INFO, e.getDebugMessage()
					                        + "\n" + e.getMessage()
					                        + "\n" + e.getCause());

		}
		finally
		{
			// Runs whether or not the batch succeeded, so connections are freed even on failure.
			explainNewManager.db2ConnMgr.releaseConnections();
		}

		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "*** EXPLAIN BATCH PROCESS FINISHED" + " (instance name:"
				                        + instanceName + ")***");
	}

}
