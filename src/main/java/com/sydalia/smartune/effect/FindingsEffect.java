package com.sydalia.smartune.effect;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.SmarTuneMain;
import com.sydalia.smartune.SmartuneContext;
import com.sydalia.smartune.collection.CollectedObject;
import com.sydalia.smartune.knowledgebase.PredefinedQueryDefinition;
import com.sydalia.smartune.util.Clocker;
import com.sydalia.smartune.util.PwRowset;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.Element;

/**
 * <p>
 * FindingsEffect is the Effect implementation for a finding. On init it loads
 * the predefined effect queries from the knowledge base; checking the effect
 * records an affected statement built from the finding's XML and marks the
 * effect as having negative impact. Results are not saved.
 * </p>
 */
public class FindingsEffect implements Effect {
	/*
	 * Class attributes
	 */

	// - should store logger name as static attribute
	//
	private static String _logger_name = "com.sydalia.smartune.effect";

	// effect name
	//
	private String m_name = "FindingsEffect";

	// effect types
	// Effect type( effect system specific effect
	// classes for now)
	//
	private String m_effectType;

	/**
	 * Start and end of the checked period, passed unchanged to AffectedStatement.
	 */
	private String m_fromDate;

	private String m_toDate;

	private String m_instanceID;

	private String m_effectParam;

	private CollectedObject m_findingsCollectedObject;

	private StringBuffer m_report = new StringBuffer();

	private boolean m_hasNegativeImpact = false;

	private ArrayList m_effectList = new ArrayList();

	/**
	 * Filled once by loadPredefinedQueries; nothing else in this class reads it.
	 */
	private ArrayList m_preDefinedQueries = new ArrayList();

	/*
	 * Public API
	 */
	// default constructor
	//
	public FindingsEffect() {
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1",
				"Creating new FindingsEffect instance without parameters",
				null);
	}

	// constructor with parameters
	//
	public FindingsEffect(String effectType, String fromDate, String toDate,
			String instanceID, String effectParam,
			CollectedObject collectedObject) {
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1",
				"Creating new FindingsEffect instance.", null);

		m_effectType = effectType;
		m_fromDate = fromDate;
		m_toDate = toDate;
		m_instanceID = instanceID;
		m_effectParam = effectParam;
		m_findingsCollectedObject = collectedObject;
	}

	// define the function to initialize the effect
	//
	public void initEffect(String EffectType, String fromDate, String toDate,
			String instanceID, String param, CollectedObject collectedObject) {
		SmtLogger.getMainLogger(_logger_name).log(Level.FINEST, "-1",
				"Creating new FindingsEffect instance.", null);
		m_effectType = EffectType;
		m_fromDate = fromDate;
		m_toDate = toDate;
		m_instanceID = instanceID;
		m_effectParam = param;
		m_findingsCollectedObject = collectedObject;
		
		// Failing to load queries is logged and swallowed, so initEffect still finishes and the
		// effect stays usable.
		try {
			// Load predefined queries from knowledge-base
			//
			loadPredefinedQueries();
		} catch (SmtException e) {
			SmtLogger.getLogger(_logger_name, m_instanceID).log(Level.SEVERE,
					"-1", "Exception occured while trying to load " +
							"predefined queries for FindingEffect.", null, e);
		}

	}

	// define the function to check the effect
	//
	public void checkEffect() throws SmtException {

		Clocker.getInstance().setStartTime("check", "effect",
				this.getClass().toString(), "checkEffect");

		// 1. run findings effect over this time
		// 
                AffectedStatement ast = new AffectedStatement(m_instanceID, m_fromDate, m_toDate, null);       
		// The finding's XML must be present on the collected object; it is loaded into the
		// affected statement before the statement ID is set.
		ast.loadFromXML(m_findingsCollectedObject.getObjectXml());
		// IDENTITY becomes the statement ID and is also what getCollectedObjectId returns.
		ast.setStatementID(m_findingsCollectedObject.getFieldValue("IDENTITY"));
		// Every call adds one more statement and sets negative impact, whatever the XML contains.
		m_effectList.add(ast);
		m_hasNegativeImpact = true;
                
		
		Clocker.getInstance().setEndTime("check", "effect",
				this.getClass().toString(), "checkEffect");
	}

	// Used to get textual effect report
	//
	public String report() {
		// build textual report
		//
		Iterator i = m_effectList.iterator();
		// After checkEffect the list always has an entry, so the "No effects" branch is taken only
		// if report runs first.
		if (i.hasNext()) {
			// Appends to the shared buffer, so a second call returns the report twice.
			m_report.append("      Effects of "
					+ m_findingsCollectedObject.getFieldValue("OPERATION")
					+ " on object "
					+ m_findingsCollectedObject.getFieldValue("OBJECT_NAME")
					+ "\n");
			while (i.hasNext()) {
				AffectedStatement ast = (AffectedStatement) i.next();
				String reportStr = ast.report();
				if (reportStr != null) {
					m_report.append(reportStr);
				}
			}
		} else {
			m_report.append("      - No effects for "
					+ m_findingsCollectedObject.getFieldValue("OPERATION")
					+ " on "
					+ m_findingsCollectedObject.getFieldValue("OBJECT_NAME")
					+ "\n");
		}
		return m_report.toString();
	}

	// setters
	//
	public void setEffectType(String effectType) {
		m_effectType = effectType;
	}

	public void setFromDate(String fromDate) {
		m_fromDate = fromDate;
	}

	public void setToDate(String toDate) {
		m_toDate = toDate;
	}

	public void setInstanceID(String instanceID) {
		m_instanceID = instanceID;
	}

	/**
	 * Replaces the object read by checkEffect, report and getCollectedObjectId.
	 */
	public void setFindings(CollectedObject findings) {
		m_findingsCollectedObject = findings;

	}

	// Used to get list of effects BecauseOfMe
	//
	public ArrayList getEffectsList() {
		return m_effectList;
	}

	// Get collected object id
	//
	public String getCollectedObjectId() {
		return m_findingsCollectedObject.getFieldValue("IDENTITY");
	}

	/**
	 * @return Returns the _has_negative_impact.
	 */
	public boolean hasNegativeImpact() {
		return m_hasNegativeImpact;
	}

	// nothing is saved for this effect, only logged and timed
	//
	public void saveResults(String resultID) throws SmtException {
		// Only the timing and one log line happen here; addEffect is never called for findings.
		Clocker.getInstance().setStartTime("effect", "logical collect",
				this.getClass().toString(), "saveResults");

		SmtLogger.getLogger(_logger_name, m_instanceID).log(Level.FINEST, "-1",
				"Dummy effect no need to save its results - skip this stage. ", null);


		Clocker.getInstance().setEndTime("effect", "logical collect",
				this.getClass().toString(), "saveResults");
	}

	public CollectedObject getCollectedObject() {
		return m_findingsCollectedObject;
	}

	public String getName() {
		return m_name;
	}

	
	
	/*
	 * Private methods
	 */
	// --------------------------------------------------------
	// Load the information about the predefined queries from knowledge-base
	private void loadPredefinedQueries() throws SmtException {

		Clocker.getInstance().setStartTime("loadPredefinedQueries",
				"FindingsEffect", this.getClass().toString(),
				"loadPredefinedQueries");

		// check that queries were not loaded just now
		if (m_preDefinedQueries.isEmpty()) {
			// Prepare request to KBManager
			String queryName = "get_effect_queries_names";
			// The knowledge-base file name is built from the product code, lowercased with a fixed
			// locale so it does not depend on the default locale. For product code "XY" it is
			// "psxy_smt_knowledgebase_queries.xml".
			String fileName = "ps"
					+ SmartuneContext.getInstance().getProductCode()
							.toLowerCase(Locale.ENGLISH)
					+ "_smt_knowledgebase_queries.xml";

			// Bind positions start at 1: position 1 is the effect type name, position 2 is the
			// current run type.
			List list = new ArrayList();
			SmtLogger
					.getMainLogger(_logger_name)
					.log(Level.FINE,
							"-1",
							"Loading Predefined Queries name for findings effect from Knowledge Base",
							null);
			try {
				// EFFECT TYPE parameters

				list.add(new BindVariable(1, "FindingsEffect", "String"));

				list.add(new BindVariable(2,
						SmarTuneMain.getPreciseInstance().getRunType(), "String"));
								
				// Create the query builder
				//
				QueriesBuilder qb = new QueriesBuilder("pw", true, false, false); 
				
				// Add the request using "shortcut" definitions
				//
				qb.addPreDefinedRequest("425", queryName, fileName, null, null, list);
				
								
                                SmtLogger.getMainLogger(_logger_name).log(
                                                Level.FINER,
                                                "-1",
                                                "Calling PW with query: %s, filename: " + fileName + ". No parameters",
                                                new Object[] { queryName });
                                // Run the request
                                Document xmlDoc = qb.runRequestInFocal();
                                
                                // get the rowset from the returned document
                                PwRowset pwr = new PwRowset(xmlDoc
                                                .getRootElement(), _logger_name, "");
                                

                                // Rows are read only when neither the rowsets nor the rowset
                                // report an error; otherwise the list stays empty and a later init
                                // tries again.
                                if ((pwr.hasRowsetsError() == false) && (pwr.hasRowsetError() == false)) {
                                        // iterate over rows and store the query definitions in memory
                                        Iterator i = pwr.getRowIterator();
                                                                                
                                        while (i.hasNext()) {
                                                Element row = (Element) i.next();
                                                PredefinedQueryDefinition qn = new PredefinedQueryDefinition();
                                                qn.loadFromXML(row);

                                                // add query definition to the list
                                                //
                                                m_preDefinedQueries.add(qn);
                                        }
                                } else {
                                        // A knowledge-base error is only logged, so the effect
                                        // works with no predefined queries.
                                        SmtLogger.getMainLogger(_logger_name).log(
                                                        Level.SEVERE, "5080014", null,
                                                        new Object[] { "Predefined queries names" });
                                }                                
				
			} catch (Exception rExcp) {

				// Any exception while building or running the request is logged, not thrown, so
				// the declared SmtException is never raised from here.
				SmtLogger.getMainLogger(_logger_name)
						.log(Level.SEVERE, "5080015", null,

						new Object[] { "Predefined queries names",
								rExcp.getMessage() });
			}

		}
		// The end timing uses different keys from the start timing above.
		Clocker.getInstance().setEndTime("load", "KnowledgeBaseManager",
				this.getClass().toString(), "loadQueriesNames");
	}

	
}
