/*
 * Runs an explain, or an upgrade of an existing plan to parsed form, for one statement described
 * by an ExplainRequest, and writes a small XML reply holding the resulting plan id and any error
 * XML. It also runs a non-explained batch and writes that batch's answer. doWork reads the request
 * fields, builds an ExplainConnectionManager, and sets the no-segment index mode on the session
 * around the work when asked. It then builds an ExplainManager, retrying with plan type 'E' when
 * an ActualLoadException occurs. TunerExceptions become XML through handleExplainException, and
 * the reply is written even after a caught failure.
 */
package com.sydalia.oracle.tuner.explain;

import com.sydalia.db.tuner.util.answerTypes.ExplainNonExplainedAnswer;
import com.sydalia.db.tuner.util.printers.PrinterXml;
import com.sydalia.oracle.tuner.explain.entities.PreParseInformation;
import com.sydalia.oracle.tuner.explain.explainBatch.BatchSetings;
import com.sydalia.oracle.tuner.explain.explainBatch.ExplainBatchManager;
import com.sydalia.oracle.tuner.explain.util.ActualLoadException;
import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.PlanTypeFactory;
import com.sydalia.oracle.tuner.util.RegistryManager;
import com.sydalia.oracle.tuner.util.TunerErrorCodes;
import com.sydalia.oracle.tuner.util.TunerException;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;
import com.sydalia.oracle.tuner.util.tunerRequest.ExplainRequest;
import com.sydalia.oracle.tuner.util.tunerRequest.NonExplainedRequest;

import java.io.IOException;
import java.io.OutputStream;

public final class ExplainMain
{
	/**
	 * do work - explain statements
	 * @param inRequest - request to work
	 * @param outXML - send the results
	 */
	public static void doWork(ExplainRequest inRequest, OutputStream outXML)
	{
		// These are declared outside the try so the catch handlers and the reply step can read
		// them.
		String statementId = "";
		// This starts as an empty string, not null, so the reply carries an empty error element
		// when no TunerException was caught.
		String xmlError = "";
		// This stays null if a failure happens before construction, and both the reply step and
		// handleExplainException check for that.
		ExplainManager explainManager = null;
		try
		{
			// 1. parse input request parameters
			String requestType = inRequest.getType();
			statementId = inRequest.getStatementId();
			String instanceId = inRequest.getInstanceId();
			String explainUser = inRequest.getExplainUser();
			String explainPassword = inRequest.getExplainPassword();
			boolean withParse = inRequest.withParse();
			String planHashValue = inRequest.getPlanHashValue();
			String hashValue = inRequest.getHashValue();
			// Only the first character of the plan type is used, and an empty string throws
			// StringIndexOutOfBoundsException into the outer Throwable catch.
			char planType = inRequest.getPlanType().charAt(0);	
			boolean collectPlan = inRequest.collectPlan();
			boolean upgradeParsing = inRequest.upgradeParsingInfo();
			String existingPlanId = inRequest.getExistingPlanId();		
			String instanceName = inRequest.getInstanceName();
			String serverName = inRequest.getServerName();
						
			// A type other than "S" only logs a warning and processing goes on, so
			// "S_USE_NOSEGMENT_INDEXES" also logs it before being handled below.
			if (!requestType.equals("S"))
			{				
				TunerLoggerManager.getInstance().log(Long.decode(statementId).longValue(),
										TunerLoggerManager.LOG_SEVERITY_WARNING,
										"The explain type '" + requestType + '\'' + " is not supported");				
			}
			
			// The credentials are kept only as a pair: if either one is missing, both become null,
			// so the connection manager gets both or neither.
			if (explainUser == null)
			{
				explainPassword = null;
			} else if (explainPassword == null)
			{
				explainUser = null;
			}

			// 2. perform explain
			TunerLoggerManager.getInstance().log(Long.parseLong(statementId),
									TunerLoggerManager.LOG_SEVERITY_FINER,
									"Performing explain/parse on statement " + statementId + 
									". explain type is: " + requestType + (withParse ? "(with parse)" : "") +
									(explainUser != null ? " Explain user is: "	+ explainUser : ""));

			TunerLoggerManager.getInstance().log(Long.parseLong(statementId),
									TunerLoggerManager.LOG_SEVERITY_FINER,
									"*** STARTING EXPLAIN PROCESS ***");
			
			// create connection manager
			ExplainConnectionManager conManager = new ExplainConnectionManager(Integer.parseInt(instanceId), explainUser, explainPassword);		
			
			//if run explain mode is using no-segment indexes
			if (requestType.equals("S_USE_NOSEGMENT_INDEXES"))
			{
				// This switches the session to no-segment indexes for this statement, and the
				// switch is turned back off after the explain.
				conManager.changeSessionNoSegementIndexesUse(true, Long.parseLong(statementId));
			}
			
			// check if mode is log performance
			boolean logPerformance;
			// A failed registry read falls back to false instead of aborting the explain.
			try
			{
				logPerformance = RegistryManager.getInstance().getLogPerformenceMode();
			}
			catch (TunerException e)
			{
				TunerLoggerManager.getInstance()
						.log(0L,
								TunerLoggerManager.LOG_SEVERITY_FINE,
								"can not read 'Previous Days For Batch' parameter from registry. will using default value: false");
				logPerformance = false;
			}
						
			PreParseInformation preParseInfo = new PreParseInformation(conManager);
			// The plan id and hash strings are converted with Long.valueOf, so a null or
			// non-numeric value throws NumberFormatException into the outer Throwable catch.
			explainManager = new ExplainManager(Long.parseLong(statementId), conManager, planType,
										Long.valueOf(existingPlanId), Long.valueOf(planHashValue), Long.valueOf(hashValue), preParseInfo,
										serverName, instanceName);
			try
			{
				// With upgradeParsing set, the factory's PlanUpgrade for this plan type reworks
				// the existing plan id; otherwise a full explain runs.
				if (upgradeParsing)
				{
					TunerLoggerManager.getInstance().log(Long.parseLong(statementId),
							TunerLoggerManager.LOG_SEVERITY_FINER,
							"Upgrading plan to parsed. " +
							"Statement id " + statementId +
							", plan id " + existingPlanId +
							", plan type is " + planType);
					PlanUpgrade planUpgrade =
						PlanTypeFactory.getPlanUpgrade(planType, Long.parseLong(existingPlanId), Long.parseLong(statementId), conManager);
					planUpgrade.upgradeParsing();
				} else
				{
					explainManager.doExplain(withParse, planType, collectPlan, logPerformance);
				}
			} catch (ActualLoadException ale)
			{
				// now we switch to force explain mode
				planType = 'E';
				// The retry builds a new manager with plan type 'E' but reuses the same connection
				// manager and pre-parse information, so the reported plan id comes from this
				// retry.
				explainManager = new ExplainManager(Long.parseLong(statementId), conManager, planType,
											Long.valueOf(existingPlanId), Long.valueOf(planHashValue), Long.valueOf(hashValue), preParseInfo,
											serverName, instanceName);
				try
				{
					explainManager.doExplain(withParse, planType, collectPlan, logPerformance);
				} catch (TunerException e)
				{
					// A failure in the retry is handled like one in the first attempt, and a
					// non-Tuner failure here is only logged, leaving xmlError unchanged.
					xmlError = handleExplainException(e, explainManager, statementId, true);
				} catch (Throwable e)
				{
					TunerLoggerManager.getInstance().log(Long.parseLong(statementId),
							TunerLoggerManager.LOG_SEVERITY_FINE,
							"Received unexcpected error: ", e);
				}
			} catch (TunerException e)
			{
				xmlError = handleExplainException(e, explainManager, statementId, true);
			} catch (Throwable e)
			{
				// A non-Tuner failure is logged at FINE only and adds no error XML to the reply.
				TunerLoggerManager.getInstance().log(Long.parseLong(statementId),
						TunerLoggerManager.LOG_SEVERITY_FINE,
						"Received unexcpected error: ", e);
			}

			//returning the explain session back to regular mode (use original indexes)
			if (requestType.equals("S_USE_NOSEGMENT_INDEXES"))
			{
				conManager.changeSessionNoSegementIndexesUse(false, Long.parseLong(statementId));
			}
			// Connections are freed after the session mode is restored, and only when no exception
			// reached the outer catch.
			explainManager.freeExplainConnections(true);
			
			TunerLoggerManager.getInstance().log(Long.parseLong(statementId),
													TunerLoggerManager.LOG_SEVERITY_FINER,
													"finished explain/parse on statement " + statementId);
		} catch (TunerException te)
		{
			xmlError = handleExplainException(te, explainManager, statementId, true);
		} catch (Throwable e)
		{
			TunerLoggerManager.getInstance().log(Long.parseLong(statementId),
				TunerLoggerManager.LOG_SEVERITY_SEVERE,
				"Received unexcpected error: ", e);
		}
		
		try
		{
			// 3. send results - the plan id and the error, if any
			String planid = "";
			// The plan id stays empty when no manager was built or the manager produced no id.
			if (explainManager != null && explainManager.getPlanId() != null)
			{
				planid = explainManager.getPlanId().toString();
			}
			// For example, plan id 42 with no caught TunerException gives
			// ...<plan-id>42</plan-id></explain-results></tuner><error></error></rowsets>.
			String outStr = "<rowsets connection-pool=\"pw\" "+
							" continue-on-error=\"true\"><tuner><explain-results><plan-id>" + planid + "</plan-id>" +
							"</explain-results>" +
							"</tuner>" + 
							((xmlError == null) ? "" : "<error>" + xmlError + "</error>") +
							"</rowsets>";
			// getBytes uses the platform default charset.
			outXML.write(outStr.getBytes());
			TunerLoggerManager.getInstance().log(Long.parseLong(statementId), TunerLoggerManager.LOG_SEVERITY_FINER, "*** EXPLAIN PROCESS FINISHED ***");			
		} catch (IOException ioe)
		{
			TunerLoggerManager.getInstance().log(Long.parseLong(statementId),
					TunerLoggerManager.LOG_SEVERITY_SEVERE,
					"Received unexcpected error: ",
					ioe);
		}
	}

	/**
	 * Builds batch settings of type nonExplain from the request's time frame, objects-in-list and
	 * top-statements values, runs the batch with no explain user or password, then writes an
	 * answer printed by PrinterXml.
	 */
	public static void explainNonExplained(NonExplainedRequest inRequest, OutputStream outXML)
	{
		// create Batch Setting object
		BatchSetings batchParams = new BatchSetings();
		batchParams.setBatchType(ExplainBatchManager.BatchType.nonExplain);
		// update Time Frame setting
		batchParams.setTimeFrame(inRequest.getTimeFrame());
		// update Objects In List
		batchParams.setObjectsInList(inRequest.getObjInList());
		// update Max Number Of Statements
		batchParams.setMaxNumberOfStatements(inRequest.getTopStmts());
				
		// create explain batch
		ExplainBatchManager ebm = new ExplainBatchManager(Integer.parseInt(inRequest.getInstanceId()), null, null, batchParams);
		
		try
		{
			// Any Exception from the batch is swallowed so the answer is still written, while
			// Errors still propagate.
			ebm.execute();
		} catch (Exception e)
		{
			// batch errors are ignored
		}
		
		// The answer is built without reading anything from the batch manager.
		ExplainNonExplainedAnswer answer = new ExplainNonExplainedAnswer();
		String outStr = answer.getAnswer(new PrinterXml());
		try
		{
			outXML.write(outStr.getBytes());
		} catch (IOException ioe)
		{
			TunerLoggerManager.getInstance().log(
												0L,
												TunerLoggerManager.LOG_SEVERITY_FINER,
												"Error explaining non-explained statements :",
												ioe);
		}

	}
	/**
	 * log explain errors, print only unknown errors
	 * 
	 * @param te
	 *            error we get
	 * @param manager
	 *            manager of the error
	 * @param statementId
	 *            statement that gets error
	 * @return the error in xml
	 */
	private static String handleExplainException(TunerException te, ExplainManager manager, String statementId, boolean logMessage)
	{
		String returnXml = te.toXML();
		int errorCode = te.getErrorCode();
		// The stage defaults to preExplain when no manager exists, so the log line still names a
		// stage.
		ExplainManager.ExplainStage stage = ExplainManager.ExplainStage.preExplain;
		if (manager != null)
		{
			stage = manager.getExplainStage();
		}
		
		// log only unexpected exceptions
		if (errorCode != TunerErrorCodes.EC_NOT_DML && errorCode != TunerErrorCodes.EC_ORACLE_ERROR_DURING_ORACLE_EXPLAIN &&
				errorCode != TunerErrorCodes.EC_ORACLE_ERROR_DURING_ORACLE_PHISYCAL_EXPLAIN)
		{
			TunerLoggerManager.getInstance().log(Long.parseLong(statementId),
					TunerLoggerManager.LOG_SEVERITY_SEVERE,
					"Received unexcpected error in '" + stage + "' stage: ", te);
		}

		return returnXml;
	}
}
