/*
 * Handles one tuning request: it reads the instance and installation IDs from the request XML,
 * loads that instance's details through a predefined query, and registers a per-request instance
 * object in a static table keyed by the current thread's name. It then hands that object to a
 * subclass's checkInstance. The thread name is built from the run type, so subclasses set _runType
 * in init before the request is parsed. runInstance and getMaxAnalyzeTo are not called here and
 * are left to subclasses: one writes start and finish run-control records around the instance's
 * own check, the other reads the last recorded window. The static lookups let any code on the same
 * thread reach the registered instance until serverClassFunction's finally block removes it.
 */
package com.sydalia.smartune;

import com.sydalia.shared.loader.LoadBuilder;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.time.PsDateFormat;
import com.sydalia.smartune.knowledgebase.KnowledgeBaseManager;
import com.sydalia.smartune.knowledgebase.RegistryManager;
import com.sydalia.smartune.util.Clocker;
import com.sydalia.smartune.util.PWJobResponse;
import com.sydalia.smartune.util.PwErrorException;
import com.sydalia.smartune.util.PwRowset;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;
import com.sydalia.smartune.util.SmtTags;

import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.Element;

public abstract class SmarTuneMain implements ServerClassInterface {
	protected static String _logger_name = "com.sydalia.smartune";
	/**
	 * Maps a thread name, as built by setThreadName, to the InstanceSmarTuneSingleInstance
	 * registered for the request on that thread. It is static, so every subclass and every
	 * concurrent request shares one table.
	 */
	protected static Hashtable _instances = new Hashtable();
	/**
	 * Held while checking for an entry and adding one, so two threads with the same name cannot
	 * both pass the duplicate check and register.
	 */
	protected static Object _mutex = new Object();

	protected Timestamp _startTime;
	protected String _instanceID;
	protected String _installationID;
	/**
	 * Not set in this class. The init overrides shown give it a default when it is null, and
	 * setThreadName, log messages and error responses all read it.
	 */
	protected String _runType;	
	protected String _instanceName; //applicative name, not server name
	protected String _serverName;
	/**
	 * True only after this call has added its own entry to _instances. The finally block cleans up
	 * only then, so a request rejected as a duplicate leaves the other thread's entry and
	 * per-thread settings untouched.
	 */
	protected boolean _registered;
	
	/**
	 * Entry point for one request. The order matters: init parses the request and renames the
	 * thread, and executeInstance then finds the instance under that new name; the request's timing
	 * starts after init too, as the Clocker keys it by the thread's name.
	 */
	public void serverClassFunction(ServerClassDataInterface data) throws Exception {
		// Reset at the start of every request because the object's fields keep their values
		// between calls.
		_registered = false;
		
		// Timing is collected only when the registry enables performance checks; the Clocker calls
		// below are made either way.
		if (RegistryManager.getInstance().isPerformanceCheckEnable()) {
			Clocker.getInstance().activate();				
		}
		try {
			SmtLogger.getMainLogger(_logger_name).log(com.sydalia.shared.util.logger.Level.FINE, "Got new request from PW to run SmarTune. Analyzing request");
			Document in = data.getXml();

			SmtLogger.getMainLogger(_logger_name).log(com.sydalia.shared.util.logger.Level.FINE,
					"-1", "PW request is: %s",new Object[]{in});

			init(in.getRootElement());
			Clocker.getInstance().setStartTime("begin", "main", this.getClass().toString(),
					"serverClassFunction");

			SmtLogger.getLogger(_logger_name, _instanceID).log(com.sydalia.shared.util.logger.Level.FINER,
					"-1", "Before executing startpoint for instance: %s, runType: %s ", new Object[]{_instanceID, _runType});

			executeInstance(_instanceID, _runType, data
					.getOutputStream(), false);

			SmtLogger.getLogger(_logger_name, _instanceID).log(com.sydalia.shared.util.logger.Level.FINER,
					"-1", "After executing startpoint for instance: %s, runType: %s ", new Object[]{_instanceID, _runType});

			SmtLogger.getLogger(_logger_name, _instanceID).log(com.sydalia.shared.util.logger.Level.FINE,
					"-1", "Finished handling PW request for instance: %s, installation ID: %s, runType: %s", new Object[]{_instanceID, _installationID, _runType});
			Clocker.getInstance().setEndTime("begin", "main", this.getClass().toString(),
					"serverClassFunction");
			Clocker.getInstance().printResults();
			Clocker.getInstance().cleanClocker();
		} catch (Throwable e) {
			SmtLogger.getMainLogger(_logger_name).log(com.sydalia.shared.util.logger.Level.SEVERE, "5089001", null, null, e);
			PWJobResponse.createBadResponse(data.getOutputStream(), _instanceID, _installationID, _runType, e.getMessage(), SmtTags.GENERAL_JOB_ERROR);
			data.getOutputStream().flush();
			Clocker.getInstance().cleanClocker();
			return;
		} finally {
			// Every key here is the current thread name that init set, so this cleanup only works
			// on the same thread that registered the entry.
			if (_registered) {
				KnowledgeBaseManager.getInstance().removeProblemSettingsPerThread(Thread.currentThread().getName());
				KnowledgeBaseManager.getInstance().removeThresholdsPerThread(Thread.currentThread().getName());
				_instances.remove(Thread.currentThread().getName());
			}
		}
	}

	/**
	 * The IDs are read before setThreadName because the thread name includes the instance ID. A
	 * missing element gives null and a name ending in "_null".
	 */
	protected void parseRequest(Element root) throws SmtException {
		_instanceID = root.getChildText("INSTANCE_ID");
		_installationID = root.getChildText("INSTALLATION_ID");			
		setThreadName();
		loadSmartuneInstanceDetails();
	}

	/**
	 * Looks up the instance by ID and by the agent and focal-point product codes, then registers
	 * one instance object for this thread. For a focal-point code "XY" the query file is
	 * "psxy_smt_general_predefined_queries.xml", while the bind values are passed in upper case.
	 */
	protected void loadSmartuneInstanceDetails() throws SmtException {
		
		Clocker.getInstance().setStartTime("main", "start", this.getClass().toString(), "loadSmartuneInstanceDetails");
		String queryName = "get_smartune_instance_details";
		String filename = "ps" + SmartuneContext.getInstance().getFocalPointProductCode().toLowerCase(Locale.ENGLISH)
			+ "_smt_general_predefined_queries.xml";		
		
		List list = new ArrayList();
		list.add(new BindVariable(1, _instanceID, "String"));
		list.add(new BindVariable(2, SmartuneContext.getInstance().getAgentProductCode().toUpperCase(Locale.ENGLISH), "String"));
		list.add(new BindVariable(3, SmartuneContext.getInstance().getFocalPointProductCode().toUpperCase(Locale.ENGLISH), "String"));
		QueriesBuilder qb = new QueriesBuilder("hsql", false);
		qb.addPreDefinedRequest("100", queryName, filename, null, null, list);
		
		Element row;
		PwRowset pwr;
		try {
			SmtLogger.getMainLogger(_logger_name).log(com.sydalia.shared.util.logger.Level.FINER,
					"-1", "Calling PW with query: %s, filename: %s. No parameters.", new Object[]{queryName, filename});
			
			Document doc = qb.runRequestInFocal();
			pwr = new PwRowset(doc.getRootElement());
			// Either error flag on the returned rowset aborts the call; the PwErrorException is
			// caught below and rewrapped.
			if(pwr.hasRowsetsError() || pwr.hasRowsetError()) {
				SmtLogger.getMainLogger(_logger_name).log(com.sydalia.shared.util.logger.Level.SEVERE, "5080006");
				throw new PwErrorException("Error returned from the Symantec/i3 FocalPoint occured while trying to load instance details from Infra DB");
				
			}
			Iterator rows = pwr.getRowIterator();
			// Each row overwrites _instanceName and _serverName. A second row would find this
			// thread's key already present and throw, so only a single row can succeed. With no
			// rows nothing is registered, and executeInstance later logs an error without running
			// a check.
			while(rows.hasNext()) {
				row = (Element) rows.next();
				String instanceID = row.getChildText("INCE_ID");
				String instanceName	= row.getChildText("INCE_NAME");	
				String serverName = row.getChildText("INSM_NAME");
				String instanceTechnology = row.getChildText("INCE_INTE_CODE");
				_instanceName = instanceName;
				_serverName = serverName;
				synchronized (_mutex) {				
					// Two requests with the same run type and instance ID build the same thread
					// name, so this detects the instance already running in that mode. The throw
					// leaves _registered false.
					if (_instances.containsKey(Thread.currentThread().getName())) {
						SmtLogger.getLogger(_logger_name, _instanceID).log(com.sydalia.shared.util.logger.Level.WARNING, "5080007", null, new Object[]{instanceID, _runType});		
						throw new SmtException("Instance: " + instanceID +
								" is already running in " + _runType +
								" mode in another thread. Instance will be rerun with no action. ");
					}
					InstanceSmarTuneSingleInstance smartuneSingleInstance = SingleSmartuneInstanceFactory.createInstance(instanceID,instanceName,instanceTechnology,serverName, _runType);	
					_instances.put(Thread.currentThread().getName(),smartuneSingleInstance);
					_registered = true;
					SmtLogger.getMainLogger(_logger_name).log(com.sydalia.shared.util.logger.Level.FINE,
							"-1", "Adding instance: %s to instances list (from HSQL)", new Object[]{instanceID});
				}
			}			
		} catch (Exception e){
			SmtLogger.getMainLogger(_logger_name).log(com.sydalia.shared.util.logger.Level.SEVERE, "5080000", null, null, e);
			throw new SmtException("Failed trying to load instance details from infra DB.");
		}
		pwr = null;
		Clocker.getInstance().setEndTime("main", "start", this.getClass().toString(), "loadSmartuneInstanceDetails");
	}

	/**
	 * The instance is found by thread name, and checkInstance receives the _runType field as its
	 * run type.
	 */
	protected void executeInstance(String _instanceid,String type, OutputStream outputStream, boolean flag) throws SmtException {
		Clocker.getInstance().setStartTime("main", "instance", this.getClass().toString(), "executeInstance");
		SmtLogger.getLogger(_logger_name, _instanceid).log(com.sydalia.shared.util.logger.Level.FINE,
				"-1", "Executing instance: %s", new Object[]{_instanceid});		
		if (_instances.containsKey(Thread.currentThread().getName())) {
			InstanceSmarTuneSingleInstance ist = (InstanceSmarTuneSingleInstance)_instances.get(Thread.currentThread().getName());
			// The I3Time clock value is formatted as GMT and parsed back, so _startTime holds only
			// the fields that PsDateFormat's pattern keeps.
			long current_i3_time = I3Time.getTime();
			SmtLogger.getLogger(_logger_name, _instanceid).log(com.sydalia.shared.util.logger.Level.FINEST,
					"-1", "1 - i3_time is: %s", new Object[]{current_i3_time + ""});
			
			try {
				_startTime = PsDateFormat.parse(PsDateFormat.formatGMT(new Date(current_i3_time)));	
				checkInstance(_instanceid, _runType, ist, outputStream, _startTime);
				// cleanInstance runs on both the normal and the failure path, before the table
				// entry is removed in serverClassFunction's finally block.
				ist.cleanInstance();
			} catch (Exception e) {				
				SmtLogger.getLogger(_logger_name, _instanceid).log(com.sydalia.shared.util.logger.Level.SEVERE, "5080009", null, new Object[]{_instanceid, _runType}, e); 
				ist.cleanInstance();
				throw new SmtException("Exception occured while trying to initialize and check instance: " + _instanceid +
						", run type is: " + _runType); 
			}
		}
		else {
			SmtLogger.getLogger(_logger_name, _instanceid).log(com.sydalia.shared.util.logger.Level.SEVERE, "5080010", null, new Object[]{_instanceid, _runType});	
		}
		SmtLogger.getLogger(_logger_name, _instanceid).log(com.sydalia.shared.util.logger.Level.FINE, "-1", "Finished executing instance: %s", new Object[]{_instanceid});
		Clocker.getInstance().setEndTime("main", "instance", this.getClass().toString(), "executeInstance");
	}
	
	/**
	 * Receives the registered instance and the run's start time and does the run type's actual
	 * work. Any exception it throws is logged by executeInstance and rethrown as an SmtException.
	 */
	protected abstract void checkInstance(String instanceId, String runType, InstanceSmarTuneSingleInstance instance, OutputStream outputStream, Timestamp startTime) throws SmtException;
	
	protected void init(Element root) throws SmtException {
		parseRequest(root);
	}
	
	/**
	 * Reads the latest run-control record for the instance and run type from the knowledgebase
	 * query file and returns its TO_DATE. It returns null when there is no record or TO_DATE is
	 * blank, and only the row from getRow is used.
	 */
	protected Date getMaxAnalyzeTo(String runType, String instanceNum) throws SmtException {
		Clocker.getInstance().setStartTime("main", "instance", this.getClass().toString(), "getMaxAnalyzeTo");
		QueriesBuilder qb = new QueriesBuilder("pw", true, false, false);
		List list = new ArrayList();
		String fileName = new String("ps" + SmartuneContext.getInstance().getFocalPointProductCode().toLowerCase(Locale.ENGLISH) +
										"_smt_knowledgebase_queries.xml");
		String queryName = new String("get_last_control_record");	
		Element row = null;
		Date res;
		PwRowset pwr;
		list.add(new BindVariable(1, instanceNum, "string"));
		list.add(new BindVariable(2, runType, "string"));
		qb.addPreDefinedRequest("103", queryName, fileName, null, null, list);
		try {
			SmtLogger.getLogger(_logger_name, instanceNum).log(com.sydalia.shared.util.logger.Level.FINER,
					"-1", "Calling PW with query: get_last_control_record, filename: " + fileName + ", to get latest analyzed timeframe for instance and calculate new timeframe to run. Parameters RunType: %s, Instance: %s.", 
					new Object[]{runType, instanceNum});
			
			Document doc = qb.runRequestInFocal();
			pwr = new PwRowset(doc.getRootElement());
			if(pwr.hasRowsetsError() || pwr.hasRowsetError()) {
				SmtLogger.getLogger(_logger_name, instanceNum).log(com.sydalia.shared.util.logger.Level.SEVERE, "5080092", null, new Object[]{instanceNum});
				throw new PwErrorException("Error returned from the PW trying to get max date analyzed for instance: " + instanceNum + " from run control");				
			}
			if (pwr.getEffectedRows() == 0) {
				Clocker.getInstance().setEndTime("main", "instance", this.getClass().toString(), "getMaxAnalyzeTo");
				res = null;
			}
			else {
				row = pwr.getRow();						
				try {
					String toDate = row.getChildText("TO_DATE");
					if (toDate != null && !toDate.trim().isEmpty())
						res = new Date(PsDateFormat.parse(toDate).getTime());
					else
						res = null;
					Clocker.getInstance().setEndTime("main", "instance", this.getClass().toString(), "getMaxAnalyzeTo");
				} catch (ParseException e) {					
					SmtLogger.getLogger(_logger_name, instanceNum).log(com.sydalia.shared.util.logger.Level.SEVERE, "5080080", null, null, e);
					throw new SmtException("Exception occured while trying to parse date of last run from run control max record.");
				}	
			}
		} catch (Exception e) {
			SmtLogger.getLogger(_logger_name, instanceNum).log(com.sydalia.shared.util.logger.Level.SEVERE, "5080081", null, new Object[]{instanceNum}, e);
			throw new SmtException("Exception occured while trying to get max date analyzed for instance: " + instanceNum + " from run control.");
		}		
		pwr = null;
		qb = null;
		return res;		
	}

	/**
	 * Writes a run-control record with status 1 and run ID 0 for the follow window. Only if that
	 * call returns true does it read the new run ID, run the instance's checkInstance over the
	 * same window and write status 2 with that ID. from_Time and to_Time appear only in log and
	 * error messages.
	 */
	protected void runInstance(String runType, String instanceNum, InstanceSmarTuneSingleInstance ist, OutputStream ous, Timestamp startTime,
						Date from_Time, Date to_Time, Date from_Follow, Date to_Follow, LoadBuilder lbb) throws SmtException {
		Clocker.getInstance().setStartTime("main", "instance", this.getClass().toString(), "runInstance");
		SmtLogger.getLogger(_logger_name, instanceNum).log(com.sydalia.shared.util.logger.Level.FINE,
				"-1", "Running instance %s from: %s till: %s ", new Object[]{instanceNum, PsDateFormat.formatGMT(from_Time), PsDateFormat.formatGMT(to_Time)});
		
		boolean setStatus = false;
		try {
			// Each follow date is formatted and parsed back, which trims it to the PsDateFormat
			// pattern before it is stored.
			setStatus = KnowledgeBaseManager.getInstance().setInstanceStatus(new Integer(
							instanceNum), runType, 1, startTime, 0,
							PsDateFormat.parse(PsDateFormat.format(from_Follow)),
							PsDateFormat.parse(PsDateFormat.format(to_Follow)), 0);
		}
		catch (java.text.ParseException e){
			SmtLogger.getLogger(_logger_name, instanceNum).log(com.sydalia.shared.util.logger.Level.SEVERE, "5080097", null,
					new Object[]{"START", PsDateFormat.formatGMT(from_Time), PsDateFormat.formatGMT(to_Time)}, e);
			throw new SmtException(
					"Exception occured while trying to parse dates of run timeframe for setting the run control record: START. Dates used are: " +
					PsDateFormat.formatGMT(from_Time) + ", " + PsDateFormat.formatGMT(to_Time));
		}		
		// When setInstanceStatus returns false, nothing runs, no finish record is written and no
		// exception is raised.
		if (setStatus) {
			int runID = KnowledgeBaseManager.getInstance().getRunID();
			SmtLogger.getLogger(_logger_name, instanceNum).log(com.sydalia.shared.util.logger.Level.FINE,
					"-1", "Running instance %s with RunID = %s", new Object[]{instanceNum, "" + runID});
			// An exception from ist.checkInstance propagates before the status-2 record is
			// written, so that run keeps only its start record.
			ist.checkInstance(runID, PsDateFormat.format(from_Follow), PsDateFormat.format(to_Follow), ous, lbb);

			try {
				KnowledgeBaseManager.getInstance().setInstanceStatus(
							new Integer(instanceNum), runType, 2, startTime, runID,
							PsDateFormat.parse(PsDateFormat.format(from_Follow)),
							PsDateFormat.parse(PsDateFormat.format(to_Follow)), 0);
			}
			catch (java.text.ParseException e){
				SmtLogger.getLogger(_logger_name, instanceNum).log(com.sydalia.shared.util.logger.Level.SEVERE, "5080097", null,
						new Object[]{"FINISHED", PsDateFormat.formatGMT(from_Time), PsDateFormat.formatGMT(to_Time)}, e);
				throw new SmtException(
						"Exception occured while trying to parse dates of run timeframe for setting the run control record: FINISHED. Dates used are: " +
						PsDateFormat.formatGMT(from_Time) + ", " + PsDateFormat.formatGMT(to_Time));
			}
			SmtLogger.getLogger(_logger_name, instanceNum).log(com.sydalia.shared.util.logger.Level.FINE,
					"-1", "Instance with RunID %s Execution finished successfully", new Object[]{runID + ""});
		}
		Clocker.getInstance().setEndTime("main", "instance", this.getClass().toString(), "runInstance");
	}
	
	/**
	 * For example, run type "OBJ_FINDINGS" and instance ID "42" give "SmarTune_OBJ_FINDINGS_42".
	 * This name is the key for _instances, for the Clocker and for the per-thread settings removed
	 * in serverClassFunction.
	 */
	protected void setThreadName() {
		String threadName = "SmarTune_" + _runType + "_"+ _instanceID;
		Thread.currentThread().setName(threadName);
	}
	
	/**
	 * Returns null on a thread with no registered entry, such as before
	 * loadSmartuneInstanceDetails or after the request's cleanup.
	 */
	public static InstanceSmarTuneSingleInstance getPreciseInstance() {
		return (InstanceSmarTuneSingleInstance)_instances.get(Thread.currentThread().getName());

	}	
	
	/**
	 * Gets the DB version by the registered instance's server and instance names. It returns null
	 * when this thread has no entry or when the registry lookup throws, and logs only the latter
	 * case.
	 */
	public static String getDbVersionForInstance(){
		InstanceSmarTuneSingleInstance obj = (InstanceSmarTuneSingleInstance)_instances.get(Thread.currentThread().getName());
		
		if (obj != null){
			try
			{
				return RegistryManager.getInstance().getDbVersionForInstance(
						obj.getInstanceServerName(), obj.getInstanceName());
			} catch (Exception e) {				
				SmtLogger.getLogger(_logger_name, obj.getInstanceID()).log(com.sydalia.shared.util.logger.Level.SEVERE, "5080119",new Object[]{obj.getInstanceID()}, e);				
				return null;
			}
		}
		else
			return null;		
	}
}
