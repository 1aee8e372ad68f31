/*
 * Serves one on-demand request for a statement's findings and writes the reply to the request's
 * output stream. serverClassFunction reads the request XML, lets init fill in the run type and
 * delegate to the parent, and runs the instance. parseRequest turns request fields and optional
 * knowledge-base threshold rows into a per-thread placeholder map keyed by thread name.
 * checkInstance opens a LoadBuilder on the output stream, runs checkInstanceOnDemand over the
 * requested time window, and writes the collected results, an error entry, or an empty response.
 * Any failure that reaches serverClassFunction is written back as a bad job response.
 */
package com.sydalia.smartune;

import com.sydalia.shared.loader.LoadBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.time.PsDateFormat;
import com.sydalia.smartune.knowledgebase.KnowledgeBaseManager;
import com.sydalia.smartune.knowledgebase.RegistryManager;
import com.sydalia.smartune.util.Clocker;
import com.sydalia.smartune.util.PWJobResponse;
import com.sydalia.smartune.util.PwRowset;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;
import com.sydalia.smartune.util.SmtTags;

import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

import org.jdom.Document;
import org.jdom.Element;

public class SmarTuneStmtFindingsOnDemand extends SmarTuneMain implements ServerClassInterface {
	
	private String _statementID;
	private String _from;
	private String _to;
	private String _thresholdsQueryName;
	private String _objectID;  
	private String _databaseID;
	private String _userID; 

	public SmarTuneStmtFindingsOnDemand() {		
	}

	public void serverClassFunction(ServerClassDataInterface data) throws Exception{
		// Timing is recorded only when the registry enables performance checks, but the start/end
		// calls below are made either way.
		if (RegistryManager.getInstance().isPerformanceCheckEnable())
		    Clocker.getInstance().activate();
		
		Clocker.getInstance().setStartTime("begin", "main", this.getClass().toString(), "serverClassFunction");
		try {
			SmtLogger.getMainLogger(_logger_name).log(Level.FINE, "Got new request from GUI to run SmarTune(On-Demand mode). Analyzing request");
			Document in = data.getXml();
			SmtLogger.getMainLogger(_logger_name).log(Level.FINE, "-1", "GUI request is: %s", new Object[] {in});
			// init must run before executeInstance, because the instance ID and run type logged
			// and passed next are read after it.
			init(in.getRootElement());
			
			/*  Run Instance */
			SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "Before executing startpoint (on-demand mode) for instance: %s, runType: %s ", new Object[] {_instanceID, _runType});
			executeInstance(_instanceID, _runType, data.getOutputStream(), true);
			SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINER, "-1", "After executing startpoint (on-demand mode) for instance: %s, runType: %s ", new Object[] {_instanceID, _runType});


			SmtLogger.getLogger(_logger_name,_instanceID).log(Level.FINE, "-1", "Finished handling GUI request (on-demand mode) for instance: %s, installation ID: %s, runType: %s", new Object[] {_instanceID, _installationID, _runType});
			Clocker.getInstance().setEndTime("begin", "main", this.getClass().toString(), "serverClassFunction");
			Clocker.getInstance().printResults();
			Clocker.getInstance().cleanClocker();
		} 
		catch (Throwable e) {
			SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE, "5089001", null, null, e);
			PWJobResponse.createBadResponse(data.getOutputStream(), _instanceID, _installationID, _runType, e.getMessage(), SmtTags.GENERAL_JOB_ERROR);
			// Flushing is needed because the bad response is written directly to the stream and
			// nothing else flushes it on this path.
			data.getOutputStream().flush();
			Clocker.getInstance().cleanClocker();
			return;			
		}
		finally
		{
			 // Per-thread state is keyed by the thread name, so a request that registered removes it
			 // on every exit path; one refused as a duplicate leaves the running request's state.
			 if (_registered) {
			 KnowledgeBaseManager.getInstance().removeProblemSettingsPerThread(Thread.currentThread().getName());
		     KnowledgeBaseManager.getInstance().removeThresholdsPerThread(Thread.currentThread().getName());
		     _instances.remove(Thread.currentThread().getName());
			 }
		}
		
	}
	
	/**
	 * Sets the default run type before the parent initialises, so the parent never sees a null run
	 * type.
	 */
	protected void init(Element root) throws SmtException {
		// Only a null run type is replaced, so a value already set before init is kept.
		if (_runType == null)
			_runType = "STMT_ON_DEMAND";
	
		super.init(root);
	}

	public void parseRequest(Element root) throws SmtException {
		super.parseRequest(root);
		// JDOM getChildText returns null for an absent child, so every field below may be null.
		_statementID = root.getChildText("SHV");
		_from = root.getChildText("ANALYZE_FROM");
		_to = root.getChildText("ANALYZE_TO");	
		_objectID = root.getChildText("OBJECT_ID");
		_databaseID = root.getChildText("DATABASE_ID");
		_userID = root.getChildText("USER_ID");
		_thresholdsQueryName = root.getChildText("THRESHOLDS_PREDEFINED_QUERY_NAME");
		// Hashtable rejects null keys and values, which is why each request field is added only
		// when present.
		java.util.Hashtable thresholds = new java.util.Hashtable(); 
		
		// Keys are wrapped in tildes, so SHV "abc" becomes the entry "~shv~" -> "abc".
		if (_statementID!=null)
			thresholds.put("~shv~", _statementID);
		if (_from!=null)
			thresholds.put("~from~",_from);
		if (_to!=null)
			thresholds.put("~to~",_to);
		if (_objectID!=null)
			thresholds.put("~object_id~",_objectID);
		if (_databaseID!=null)
			thresholds.put("~database_id~",_databaseID);
		if (_userID!=null)
			thresholds.put("~user_id~",_userID);
	
		// load all thresholds data
		if (_thresholdsQueryName!=null) {
			// With product code "XYZ" the file name is "psxyz_smt_knowledgebase_queries.xml";
			// Locale.ENGLISH keeps the lowercasing independent of the server locale.
			String fileName = "ps"+SmartuneContext.getInstance().getProductCode().toLowerCase(Locale.ENGLISH)+
			"_smt_knowledgebase_queries.xml";
			try	{
				SmtLogger.getMainLogger(_logger_name).log(Level.FINE,"-1","Loading Thresholds data for on-demand mode from Knowledge Base",null);
				QueriesBuilder qb = new QueriesBuilder("pw", true, false, false);
				qb.addPreDefinedRequest("130", _thresholdsQueryName, fileName, null, null, null);
				SmtLogger.getMainLogger(_logger_name).log(Level.FINER,"-1","Calling PW with query: %s, filename: "+fileName+". No parameters", new Object[] {_thresholdsQueryName});
				Document xmlDoc = qb.runRequestInFocal();
				PwRowset pwr = new PwRowset(xmlDoc.getRootElement(), _logger_name, "");
				// Threshold rows are used only when neither rowset-level nor rowsets-level error
				// is flagged; otherwise the map keeps only the request values.
				if (!pwr.hasRowsetsError() && !pwr.hasRowsetError()) {
					for (Iterator i = pwr.getRowIterator(); i.hasNext();) {
						Element row = (Element)i.next();
						// A row named like a request field overwrites it, so THRESHOLD_NAME "from"
						// replaces "~from~". A null THRESHOLD_VALUE makes Hashtable.put throw; the
						// catch below logs it and drops the remaining rows, while rows already
						// added stay in the map.
						thresholds.put("~"+row.getChildText("THRESHOLD_NAME")+"~",row.getChildText("THRESHOLD_VALUE"));
					}
				}
				else
					 SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE, "5080014", null, new Object[] {"Thresholds data (for on-demand mode)"});

			}				
			catch (Exception rExcp) {
				// Load failures are logged but not rethrown, so the request continues with the
				// request-derived entries only.
				SmtLogger.getMainLogger(_logger_name).log(Level.SEVERE, "5080015", null, new Object[] {"Thresholds data (for on-demand mode)", rExcp.getMessage()});
			}
		}	
		// The map is registered even when empty, replacing any earlier map for this thread name.
		KnowledgeBaseManager.getInstance().setThresholdsPerThread(Thread.currentThread().getName(), thresholds);
   }
	
	/**
	 * lbbOpen separates failures before the LoadBuilder exists, which are rethrown, from later
	 * ones, which are reported inside the response. emptyXML decides between flushing the builder
	 * and writing an empty response.
	 */
	protected void checkInstance(String instanceNum, String type, InstanceSmarTuneSingleInstance ist, OutputStream outputStream, Timestamp startTime) throws SmtException {
	Clocker.getInstance().setStartTime("main", "instance", this.getClass().toString(), "checkInstance");
		LoadBuilder lbb = null;
		String analyzedHours = "";
		boolean emptyXML=true;
		boolean lbbOpen = false;
		try {
			SmtLogger.getLogger(_logger_name,instanceNum).log(Level.FINER, "-1", "Beginning checkInstance  for instance %s, with run type: %s.", new Object[] {instanceNum,_runType});
			try {
				lbb = new LoadBuilder(outputStream, true, 0, true);
				if (lbb == null) {
					SmtLogger.getLogger(_logger_name,instanceNum).log(Level.SEVERE, "5080095");
					throw new SmtException("Error occured while trying to initialize a new LoadBuilder for sending the results to the PW. LoadBuilder returned was null");
				}		
			} catch (Exception e) {
				SmtLogger.getLogger(_logger_name,instanceNum).log(Level.SEVERE, "5080094", null, null, e);
				throw new SmtException("Exception occured while trying to initialize a new LoadBuilder for sending the results to the PW. Message is: " + e.getMessage());
			}	
			lbbOpen = true;
			checkInstanceOnDemand(instanceNum, ist, outputStream, _from, _to, lbb);
			// Only a completed check that found problems marks the builder as holding content.
			if (ist.problemsFound())
				emptyXML = false;
		
		} 
		catch (Throwable ex) {
			// Without a builder there is nowhere to report the error, so it is logged and rethrown
			// without the original cause.
			if (lbbOpen==false) {
				SmtLogger.getLogger(_logger_name,instanceNum).log(Level.SEVERE, "5080118", "Exception occured while analyzing instance: %s, runtype: %s", new Object[] {instanceNum, _runType} ,ex);
				throw new SmtException("Exception occurred while trying to analyze instance");
			}
			else {
				try {
					SmtLogger.getLogger(_logger_name,instanceNum).log(Level.SEVERE, "5080116", new Object[] {instanceNum, _runType}, ex);
					// The error entry goes into the builder, and emptyXML becomes false, so the
					// error is flushed to the caller below.
					lbb.addErrorToResponse(SmtTags.GENERAL_JOB_ERROR, "Exception occurred while trying to analyze instance");
					emptyXML = false;
				} catch (Exception e) {	
					// If adding the error fails, emptyXML stays true and an empty response is
					// written instead.
					SmtLogger.getLogger(_logger_name,instanceNum).log(Level.SEVERE, "5080117", new Object[] {instanceNum, _runType}, ex);
				}
			}		
		}
		
		SmtLogger.getLogger(_logger_name,instanceNum).log(Level.FINE,"-1","Instance: %s, runtype: %s - Analyzed hours were: %s",new Object[] {instanceNum, _runType, analyzedHours});
		
		if (emptyXML == false) {
			SmtLogger.getLogger(_logger_name,instanceNum).log(Level.FINE, "-1", "Flushing full response into the PW reply buffer", null);
			try {
				lbb.flushStream();
			} catch (Exception e) {
				SmtLogger.getLogger(_logger_name,instanceNum).log(Level.SEVERE, "5080096", null, null, e);
				throw new SmtException("Exception occured while trying to flush results from LoadBuilder to the PW output. Message is: " + e.getMessage());
			}

		} else {
			SmtLogger.getLogger(_logger_name,instanceNum).log(Level.FINE,"-1","Instance: %s, runtype: %s - No problems were found - preparing empty response in the PW reply buffer",new Object[] {instanceNum, _runType});
			// The empty response is written straight to the stream, and the builder is not
			// flushed.
			PWJobResponse.createEmptyResponse(outputStream);
		}

		lbb=null;
		Clocker.getInstance().setEndTime("main", "instance", this.getClass().toString(), "checkInstance");
	}
	
	
	/**
	 * Records a START status (1) with run ID 0 for the window, runs the instance check with the
	 * run ID, then records FINISHED (2) with that run ID. If the START status is not set, nothing
	 * is checked and no exception is raised.
	 */
	private void checkInstanceOnDemand(String instanceNum, InstanceSmarTuneSingleInstance ist, OutputStream outputStream, String from, String to, LoadBuilder lbb) throws SmtException {
		Clocker.getInstance().setStartTime("main", "instance", this.getClass().toString(), "checkInstanceOnDemand");
		Timestamp fromTime;
		Timestamp toTime;
		boolean setStatus = false;
		try {
			// Timestamp.valueOf needs "yyyy-[m]m-[d]d hh:mm:ss[.f...]"; malformed or missing dates
			// throw IllegalArgumentException, which escapes the ParseException catch and reaches
			// checkInstance's handler.
			fromTime = PsDateFormat.parse(PsDateFormat.formatGMT(java.sql.Timestamp.valueOf(_from)));
			toTime = PsDateFormat.parse(PsDateFormat.formatGMT(java.sql.Timestamp.valueOf(_to)));
			SmtLogger.getLogger(_logger_name,instanceNum).log(Level.FINE,"-1","Checking instance %s from: %s till: %s due to a user demand",new Object[] {instanceNum,PsDateFormat.formatGMT(fromTime),PsDateFormat.formatGMT(toTime)});
			setStatus = KnowledgeBaseManager.getInstance().setInstanceStatus(new Integer(instanceNum),_runType,1,fromTime,0,PsDateFormat.parse(PsDateFormat.format(fromTime)),PsDateFormat.parse(PsDateFormat.format(toTime)),0);
		}
		catch (ParseException e) {
			SmtLogger.getLogger(_logger_name, instanceNum).log(Level.SEVERE, "5080097", null, new Object[] {"START",PsDateFormat.formatGMT(java.sql.Timestamp.valueOf(_from)),PsDateFormat.formatGMT(java.sql.Timestamp.valueOf(_to))} , e);
			throw new SmtException("Exception occured while trying to parse dates of run timeframe for setting the run control record: START. Dates used are: "+PsDateFormat.formatGMT(java.sql.Timestamp.valueOf(_from))+", "+PsDateFormat.formatGMT(java.sql.Timestamp.valueOf(_to)));
		}
		if (setStatus) {
			// The run ID is read right after START is recorded and is passed to both the check and
			// the FINISHED status.
			int runID = KnowledgeBaseManager.getInstance().getRunID();
			SmtLogger.getLogger(_logger_name,instanceNum).log(Level.FINE,"-1","Checking instance %s with RunID = %s due to a user demand",new Object[] {instanceNum,""+runID});
			ist.checkInstance(runID, PsDateFormat.format(fromTime), PsDateFormat.format(toTime), outputStream, lbb);	
			try {
				KnowledgeBaseManager.getInstance().setInstanceStatus(new Integer(instanceNum),_runType,2,fromTime, runID, PsDateFormat.parse(PsDateFormat.format(fromTime)),PsDateFormat.parse(PsDateFormat.format(toTime)),0);
			}
			catch (ParseException e) {
				SmtLogger.getLogger(_logger_name, instanceNum).log(Level.SEVERE, "5080097", null, new Object[] {"FINISHED",PsDateFormat.formatGMT(fromTime),PsDateFormat.formatGMT(toTime)}, e);
				throw new SmtException("Exception occured while trying to parse dates of run timeframe for setting the run control record: FINISHED. Dates used are: "+PsDateFormat.formatGMT(fromTime)+", "+PsDateFormat.formatGMT(toTime));
			}

			SmtLogger.getLogger(_logger_name,instanceNum).log(Level.FINE,"-1","Instance with RunID %s on demand execution finished successfully",new Object[] {""+runID});
		}
		Clocker.getInstance().setEndTime("main", "instance", this.getClass().toString(), "runInstance");

	}

	// thread name is made unique by the current time and a random suffix
	protected void setThreadName()
	{
		// nextInt(1000) yields 0..999, so for instance 7 the name is like
		// "SmarTune_STMT_ON_DEMAND_7_<millis>_<0-999>"; two requests in the same millisecond
		// collide with 1-in-1000 odds.
		Random numberGenerator = new Random();
		String threadName = "SmarTune_" + _runType + "_" + _instanceID + "_" + System.currentTimeMillis() + "_" +numberGenerator.nextInt(1000);
		Thread.currentThread().setName(threadName);
	}
		
}
