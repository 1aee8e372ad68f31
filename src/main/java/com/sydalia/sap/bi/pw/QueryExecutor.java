/*
 * Runs predefined queries from pssp_bi_predefined_queries.xml through QueriesBuilder and reads
 * values out of the returned rowset. Each query method follows the same steps: build parameters or
 * bind variables, add the named request and send it, wrap any RetrieverException in
 * SapBiException, then walk the 'row' children of the root's 'rowset' element. Request names are
 * prefixed with a database type or launch target. getProgramDBTime therefore calls getInitialIDs
 * first to learn the DB type and instance ID, then queries once per program group and fills the
 * groups passed in. Most lookups fall back to a default when the query reports errors or no rows.
 */
package com.sydalia.sap.bi.pw;

import com.sydalia.api.retriever.execution.pw.PWExecuter;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.sap.bi.communication.SapBiException;
import com.sydalia.sap.bi.communication.SapBiUtil;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.retriever.RetrieverException;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

public class QueryExecutor {

	/**
	 * The code attached to the exception that getProgramDBTime throws when getInitialIDs finds
	 * nothing.
	 */
	public static final int NO_COLLECTOR_EXCEPTION_ID = 1;
	

	/**
	 * launchTo is both the request prefix and the DB-type conversion mode; e.g. "DB" sends
	 * DB_GET_INITIAL_IDS and maps a DB_TYPE of "1" to "OR". If several rows come back, the last
	 * one wins; with errors or no rows, the returned InitialIDs stays empty.
	 */
	public InitialIDs getInitialIDs(String launchTo, String SAPSid, String envID) throws SapBiException {

		InitialIDs initial = new InitialIDs();
		QueriesBuilder qb = new QueriesBuilder("pw", false);

		Hashtable<String,String> queryParams = new Hashtable<String,String>();
		queryParams.put("SAP_SID", SAPSid);
		queryParams.put("ENV_ID", envID);
		
		String request = new StringBuilder().append(launchTo).append("_").append("GET_INITIAL_IDS").toString();
		qb.addPreDefinedRequest(request, request, "pssp_bi_predefined_queries.xml", null, queryParams ,null);

		Document doc;
		try {
			doc = qb.sendRequestToFocal();
		} catch (RetrieverException e) {
			throw new SapBiException("Failed to establish a connection to HSQL", e);
		}

		Logger.finer("The returned result from the query is:\n", new Object[] { doc.getRootElement() });
		Element root = doc.getRootElement();

		root = root.getChild("rowset");

		if (!PWExecuter.hasErrors(root) && PWExecuter.hasAnyAffectedRows(root)) {

			Iterator<Element> iter = root.getChildren().iterator();
			while (iter.hasNext()) {
				Element elem = iter.next();
				if (elem.getName().equals("row")) {
					
					initial.setInstanceName(elem.getChildText("INSTANCE_NAME"));
					initial.setInstanceID(elem.getChildText("DB_INSTANCE_ID"));
					initial.setServerName(elem.getChildText("SERVER_NAME"));
					initial.setDBType(elem.getChildText("DB_TYPE"), launchTo);
					initial.setApptierID(elem.getChildText("APPTIER_ID"));
				}
			}
		}
		
		return initial;
	}
	
	
	public String GetVersionIndication(String instanceName, String DBType) throws SapBiException {

		// Stays "NO" unless some row's version is 9 or more, and once "YES" it stays "YES"; e.g.
		// "10" gives "YES" while "8" leaves "NO", and a non-numeric version throws
		// NumberFormatException.
		String m_is_ver9_plus = "NO";

		Hashtable<String,String> queryParams = new Hashtable<String,String>();
		queryParams.put("INSTANCE_NAME", instanceName);

		QueriesBuilder qb = new QueriesBuilder("pw", false);
		qb.addPreDefinedRequest(new StringBuilder().append(DBType).append("_").append("GET_VERSION").toString(),
				new StringBuilder().append(DBType).append("_").append("GET_VERSION").toString(), "pssp_bi_predefined_queries.xml", 
				null, queryParams, null);

		Document doc;
		try {
			doc = qb.sendRequestToFocal();
		} catch (RetrieverException e) {
			throw new SapBiException("Failed to establish a connection to HSQL", e);
		}

		Logger.finer("The returned result from the query is:\n", new Object[] { doc.getRootElement() });
		Element root = doc.getRootElement();

		root = root.getChild("rowset");

		if (!PWExecuter.hasErrors(root) && PWExecuter.hasAnyAffectedRows(root)) {

			Iterator<Element> iter = root.getChildren().iterator();
			while (iter.hasNext()) {
				Element elem = iter.next();
				if (elem.getName().equals("row")) {
					
					String fullVersion = elem.getChildText("version");
					
					if (fullVersion != null) {
						// Version is 9 or higher
						if (Integer.parseInt(fullVersion) >= 9)
							m_is_ver9_plus = "YES";
					}
				}
			}
		}
		
		return m_is_ver9_plus;
		
	}
	
	public String GetIsSapInstalled(String hostName, String instanceName, String DBType) throws SapBiException {

		// The "NO" default is replaced by the raw column text of each matching row, so the last
		// row wins and a missing column yields null.
		String m_isSapInstalled = "NO";
		// Unlike the version query, this one is built on the "hsql" source rather than "pw".
		QueriesBuilder qb = new QueriesBuilder("hsql", false);
		Hashtable<String,String> queryParams = new Hashtable<String,String>();
		queryParams.put("INSTANCE_NAME", instanceName);
		queryParams.put("HOST", hostName);
		qb.addPreDefinedRequest(new StringBuilder().append(DBType).append("_").append("IS_SAP").toString(),
				new StringBuilder().append(DBType).append("_").append("IS_SAP").toString(), "pssp_bi_predefined_queries.xml", 
				null, queryParams, null);

		Document doc;
		try {
			doc = qb.sendRequestToFocal();
		} catch (RetrieverException e) {
			throw new SapBiException("Failed to establish a connection to HSQL", e);
		}

		Logger.finer("The returned result from the query is:\n", new Object[] { doc.getRootElement() });
		Element root = doc.getRootElement();

		root = root.getChild("rowset");

		if (!PWExecuter.hasErrors(root) && PWExecuter.hasAnyAffectedRows(root)) {

			Iterator<Element> iter = root.getChildren().iterator();
			while (iter.hasNext()) {
				Element elem = iter.next();
				if (elem.getName().equals("row")) {
					
					// Check if SAP is installed
					m_isSapInstalled = elem.getChildText("IS_INTERPOINT_SAP_INSTALLED");
				}
			}
		}
		
		return m_isSapInstalled;
		
	}
	
	public String GetIsEMCInstalled(String hostName, String instanceName, String DBType) throws SapBiException {

		// Starts at "0"; once any row sets "1", later rows leave it there.
		String m_isSymmInstalled = "0";
		QueriesBuilder qb = new QueriesBuilder("hsql", false);
		Hashtable<String,String> queryParams = new Hashtable<String,String>();
		queryParams.put("INSTANCE_NAME", instanceName);
		queryParams.put("HOST", hostName);
		qb.addPreDefinedRequest(new StringBuilder().append(DBType).append("_").append("IS_EMC").toString(),
				new StringBuilder().append(DBType).append("_").append("IS_EMC").toString(), "pssp_bi_predefined_queries.xml", 
				null, queryParams, null);

		Document doc;
		try {
			doc = qb.sendRequestToFocal();
		} catch (RetrieverException e) {
			throw new SapBiException("Failed to establish a connection to PW", e);
		}

		Logger.finer("The returned result from the query is:\n", new Object[] { doc.getRootElement() });
		Element root = doc.getRootElement();

		root = root.getChild("rowset");

		if (!PWExecuter.hasErrors(root) && PWExecuter.hasAnyAffectedRows(root)) {

			Iterator<Element> iter = root.getChildren().iterator();
			while (iter.hasNext()) {
				Element elem = iter.next();
				if (elem.getName().equals("row")) {
					
					// Check if Symmetrix is installed
					// if result is "YES" than the value of the is_symm parameter should be "1"
					String isSymmInstalled = elem.getChildText("IS_SYMMETRIX_INSTALLED");
					if (isSymmInstalled.equals("YES"))
						m_isSymmInstalled = "1";
				}
			}
		}
		
		return m_isSymmInstalled;
		
	}
	
	/**
	 * Reads the DB time of the programs of each group and adds it to the group.
	 * @param SAPSid
	 * @param envID
	 * @param fromTime
	 * @param toTime
	 * @param summaryLevel
	 * @param programsWithinGroups a map from a group name to a group of (ABAP) programs within the group.
	 * @throws SapBiException
	 */
	public void getProgramDBTime(String SAPSid, String envID, String fromTime, String toTime,
			String summaryLevel, Map<String, ProgramsGroup> programsWithinGroups) throws SapBiException {

		// Must run first because it supplies the DB type that prefixes the request name and the
		// instance ID parameter; an all-null result aborts with NO_COLLECTOR_EXCEPTION_ID.
		InitialIDs initial = getInitialIDs("DB", SAPSid, envID);
		if (initial.isEmpty()){
			throw new SapBiException(
				"The database of the SAP system '" + SAPSid + "' is not monitored by Precise. " +
				"In order to activate this launch, please configure Precise to monitor the system.",
				NO_COLLECTOR_EXCEPTION_ID);
		}

		QueriesBuilder qb = new QueriesBuilder("pw", false);
		// E.g. DB type "OR" yields the request OR_GET_PROGRAM_DB_TIME.
		String request = new StringBuilder().append(initial.getDBType()).append("_").append("GET_PROGRAM_DB_TIME").toString();
		Hashtable<String,String> queryParams = new Hashtable<String,String>();
		queryParams.put("START_TIME", fromTime);
		queryParams.put("END_TIME", toTime);
		queryParams.put("SUMMARY_LEVEL", summaryLevel);
		queryParams.put("INSTANCE_ID", initial.getInstanceID());
		Element root = null;
		
		Iterator<Map.Entry<String, ProgramsGroup>> itProgramGroups = programsWithinGroups.entrySet().iterator();
		
		while (itProgramGroups.hasNext()){
			
			Map.Entry<String, ProgramsGroup> entry = itProgramGroups.next();
			ProgramsGroup programGroup = entry.getValue();
			// One parameter table is reused and only PROGRAM_NAME changes per group, so every
			// group is queried with the same time window, summary level and instance.
			queryParams.put("PROGRAM_NAME", buildProgramNames(programGroup));			
			
			// Removes the request added for the previous group before adding it again with this
			// group's names.
			qb.removeRequest(request);
			qb.addPreDefinedRequest(request, request, "pssp_bi_predefined_queries.xml",
					null, queryParams,null);

			Document doc;
			try {
				doc = qb.sendRequestToFocal();
			} catch (RetrieverException e) {
				throw new SapBiException("Failed to establish a connection to PW", e);
			}

			Logger.finer("The returned result from the query is:\n", new Object[] { doc.getRootElement() });
			root = doc.getRootElement();

			root = root.getChild("rowset");

			// An error here aborts the whole loop, unlike the lookups that fall back to a default;
			// groups handled before the failure keep the details already added to them.
			if (PWExecuter.hasErrors(root)) {
				String errorMessage = "Failure occurred in the PW request '" + request + "'";
				try {
					// If either element is missing, the NullPointerException is caught below and
					// only the generic message is thrown.
					Element errorElement = root.getChild("error").getChild("description");
					errorMessage += " " + errorElement.getText();
				}
				// If it didn't succeed to get the text from the error element just ignore this trial.
				catch (NullPointerException npe) {
				}
				throw new SapBiException(errorMessage);
			}
			if (PWExecuter.hasAnyAffectedRows(root)) {

				Iterator<Element> iter = root.getChildren().iterator();
				while (iter.hasNext()) {
					Element elem = iter.next();
					if (elem.getName().equals("row")) {
						// Each row adds its program name and ID to the group and its DB_TIME to
						// the group's duration; a missing or non-numeric DB_TIME throws.
						programGroup.addProgramDetails(elem.getChildText("PROGRAM_NAME"), elem.getChildText("PROGRAM_ID"),
								Double.valueOf(elem.getChildText("DB_TIME")));
					}
				}
			}
		}
	}
	
	/**
	 * Builds a quoted, comma-separated list for the PROGRAM_NAME parameter, e.g. [A, O'B] becomes
	 * 'A','O''B'; an empty group gives an empty string and a null name becomes 'null'.
	 */
	private String buildProgramNames(ProgramsGroup programsGroup){
		
		boolean first = true;
		StringBuffer builtProgramsNames = new StringBuffer();
		List<String> programNames = programsGroup.getProgramNames();
		
		for (String programName : programNames) {

			if (first) {
				first = false;
			} else {
				builtProgramsNames.append(',');
			}
			// Quotes inside a name are doubled so the name stays one SQL literal
			builtProgramsNames.append("'" + String.valueOf(programName).replace("'", "''") + "'");
		}

		return builtProgramsNames.toString();
	}

	public Double getApplicationTime(String SAPSid, Date fromTime, Date toTime,
			String request) throws SapBiException {

		QueriesBuilder qb = new QueriesBuilder("pw", false);
		
		// Widen the time range by 1 hour on each side
		fromTime = new Date(fromTime.getTime() - (60 * 60 * 1000));
		toTime = new Date(toTime.getTime() + (60 * 60 * 1000));
		
		List<BindVariable> variables = new ArrayList<BindVariable>();
		// The first bind variable is the request name prefixed with "BI", e.g. request "Q1" binds
		// "BIQ1".
		variables.add(new BindVariable(1, "BI" + request, "VARCHAR"));
		variables.add(new BindVariable(2, SAPSid, "VARCHAR"));
		variables.add(new BindVariable(3, SapBiUtil.parseDate2String(fromTime), "TIMESTAMP"));
		variables.add(new BindVariable(4, SapBiUtil.parseDate2String(toTime), "TIMESTAMP"));
		qb.addPreDefinedRequest("GET_APPLICATION_TIME", "GET_APPLICATION_TIME", "pssp_bi_predefined_queries.xml", null, null, variables);

		Document doc;
		try {
			doc = qb.sendRequestToFocal();
		} catch (RetrieverException e) {
			throw new SapBiException("Failed to establish a connection to PW", e);
		}

		Logger.finer("The returned result from the query is:\n", new Object[] { doc.getRootElement() });
		Element root = doc.getRootElement();

		root = root.getChild("rowset");

		// Unlike the other lookups, every failure path in this method throws, each with the
		// message "No rows returned".
		if (PWExecuter.hasErrors(root))
			throw new SapBiException("No rows returned");
		
		if (PWExecuter.hasAnyAffectedRows(root)) {

			Iterator<Element> iter = root.getChildren().iterator();
			// Only the first child of the rowset is read, and an empty APP_TIME text yields 0.0.
			if (iter.hasNext()) {
				Element elem = iter.next();
				String ret = elem.getChildText("APP_TIME");
				return ret.length() > 0 ? Double.valueOf(ret) : 0.0;
			} else {
				throw new SapBiException("No rows returned");
			}
		} else {
			throw new SapBiException("No rows returned");
		}
	}

	
	public Double getJobDBPercentage(
		String sapSid, 
		String jobName, 
		Date jobStart) throws SapBiException {
		
		// Half-width of the window in minutes, read from the adapter config and defaulting to 2;
		// e.g. a job starting at 08:00 is matched from 07:58 to 08:02.
		Integer offset = SapBiUtil.getConfigParameter("dbPercentageOffset");
		if (offset == null) offset = 2;
		
		// Multiplying by 1000L promotes the millisecond product to long.
		Date from = new Date(jobStart.getTime() - offset*60*1000L);
		Date to = new Date(jobStart.getTime() + offset*60*1000L);
		QueriesBuilder qb = new QueriesBuilder("pw", false);
		String request = "GET_JOB_DB_PERCENTAGE";
		List<BindVariable> variables = new ArrayList<BindVariable>();
		variables.add(new BindVariable(1, jobName, "VARCHAR"));
		variables.add(new BindVariable(2, sapSid, "VARCHAR"));
		variables.add(new BindVariable(3, SapBiUtil.parseDate2String(from), "TIMESTAMP"));
		variables.add(new BindVariable(4, SapBiUtil.parseDate2String(to), "TIMESTAMP"));
		qb.addPreDefinedRequest(request, request, "pssp_bi_predefined_queries.xml", null, null, variables);

		Document doc;
		try {
			doc = qb.sendRequestToFocal();
		} catch (RetrieverException e) {
			throw new SapBiException("Failed to establish a connection to PW", e);
		}

		Logger.finer("The returned result from the query is:\n", new Object[] { doc.getRootElement() });
		Element root = doc.getRootElement();
		root = root.getChild("rowset");
		Double ret = new Double(0); 
		if (!PWExecuter.hasErrors(root) && PWExecuter.hasAnyAffectedRows(root)) {

			Iterator<Element> iter = root.getChildren().iterator();
			Double sum = new Double(0);
			int count = 0;
			while (iter.hasNext()) {
				Element elem = iter.next();
				if (elem.getName().equals("row")) {
					sum += Double.valueOf(elem.getChildText("PERCENTAGE"));
					count++;
				}
			}
			// A plain average over the rows, e.g. PERCENTAGE values 20 and 40 give 30.0; with
			// errors or no rows the result stays 0.
			ret = sum / count;
		}
		return ret;
		
	}

	
}
