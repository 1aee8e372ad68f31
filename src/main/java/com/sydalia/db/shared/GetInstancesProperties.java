package com.sydalia.db.shared;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Base request handler that returns, for each instance of an apptier, <br>
 * the requested global parameters
 */
public abstract class GetInstancesProperties extends FpRequestHandler {

	private static final String APPTIER_ID = "apptier-id"; 
	private static final String REQUEST_ELEMENT = "request";
	
	private static final String COLUMNS_ELEMENT = "columns";
	private static final String COLUMN_ELEMENT = "column"; 
	
	private static final String KEY_ATTR = "key"; 
	private static final String RESP_KEY_ATTR = "resp_key"; 
	
	private static final String FILTER = "filter";
	
	// predicate is added if filter is present
	private static final String FILTER_STETEMENT =	
		"and exists (select 1 from ps_inll_installation, ps_inic_inst_connection inst_conn, ps_ince_instance depend_inst, ps_inid_instance_dependency depend " +
		"where inst_conn.inic_ince_id = depend_inst.ince_id and inic_inll_id = inll_id and inll_init_code = 'filter' and depend_inst.ince_id = depend.inid_minor_ince_id " +
		"and depend.inid_deleted = 'F' and inid_major_ince_id = ince.ince_id)";
	
	private static final String EMPTY_FILTER = "";	
	private static final String FILTER_PREDICATE = "~filter-predicate~";
	private static final String MACHINE_NAME = "machine-name"; ;
	private static final String INSTANCE_NAME = "instance-name";
	private static final String CONN_VERSION_PARAM = "connection.version";
	private static final int GENERAL_ERROR_CODE = 100;
	private String m_queriesFile;
	private String m_instancesQuery;

	/**
	 * Constructs this class with the specified queries file and query name.
	 * @param queriesFileName the queries file
	 * @param instancesQueryName the query name to execute
	 */
	public GetInstancesProperties(String queriesFileName, String instancesQueryName){
		useStream = false;
		m_queriesFile = queriesFileName;
		m_instancesQuery = instancesQueryName;
	}


	/**
	 * Executes the specified logic. Gets a query name from the queries <br>
	 * file, execute it, combine results from the global parameters and the 
	 * original request and return the answer to the client.
	 * @param inpDoc the incoming JDOM Document object with the request's data
	 * @param xmlOutputStream the OutputStream to use for the response
	 */
	public XMLErrorElement executeLogic(Document inpDoc, OutputStream xmlOutputStream) {
		try {
			Document result = execute(inpDoc);

			// prepare the answer
			outputXMLResponse(result, xmlOutputStream);
			
			return null;
		}
		catch(Throwable t){
			// 953 plus the subclass offset gives a product-specific message id, used the same way
			// by the warnings in execute.
			int errorCode = Constants.UNEXPECTED_EXC_MSG + getErrorCodeOffset();
			log.severe(String.valueOf(errorCode), null, 
					new Object[]{"Failed to process request " + 
							GlobalParamsMgr.getParams().getParam("product") + 
							"'-instances-properties'"}, t);			
			return new XMLErrorElement(GENERAL_ERROR_CODE,t);
		}
	}
	
	
	/**
	 * Never throws for request or query problems, because errors are reported inside the returned
	 * document. executeLogic's catch only sees failures of execute's own logging or of writing the
	 * output.
	 */
	public Document execute(Document myDoc) {
		if (isLogFine) {
			log.fine("docStr=" + XMLUtils.getFormattedDocString(myDoc));
		}
		Element main = new Element("rowsets");
		Document result = new Document(main);

		try {
			// Step 1: get Apptier-id 
			Element request = myDoc.getRootElement().getChild(REQUEST_ELEMENT);

			String appTierID = request.getChildText(APPTIER_ID);
			String filter = request.getChildText(FILTER);
			
			if (appTierID == null) {
				if (isLogFine) {
					log.fine("AppTier ID: " + appTierID);
				}				
				throw new PssInternalException("Apptier ID cannot be null");
			}
			if (isLogFine) { 
				log.fine("AppTier ID: " + appTierID + "filter: " + filter);
			}
			
			// Step 2: extract the names of the companion parameters
			
			ArrayList<KeyNameHolder> paramList = new ArrayList<KeyNameHolder>();
			Iterator columnsItr = request.getChild(COLUMNS_ELEMENT).getChildren(COLUMN_ELEMENT).iterator() ;
			// Each column's key attribute names the global parameter to read, and resp_key names
			// the element it is returned under. A missing key reads as "" and a missing resp_key
			// falls back to the key. If the columns element is absent, the resulting exception is
			// caught below and the answer still holds an empty rowset plus an error element.
			while (columnsItr.hasNext()){
				Element column = (Element)columnsItr.next();
				String key = column.getAttributeValue(KEY_ATTR); 
				String answer = column.getAttributeValue(RESP_KEY_ATTR); 
				paramList.add(new KeyNameHolder(key, answer));
			}
			
			
			// Step 3: get all relevant instances information
			
			// prepare values list for the binding variables
			List list = new ArrayList();
			// The apptier id is the only bind variable, at position 1. The filter is spliced into
			// the SQL text instead.
			list.add(new BindVariable(1, appTierID, "String"));

			Hashtable parameters = new Hashtable();
			// The placeholder is always given a value, so an absent filter leaves no predicate
			// rather than the raw placeholder text. replaceFirst swaps only the first "filter" in
			// the statement, which is the init-code literal. quoteReplacement keeps any $ or \ in
			// the user's value literal.
			parameters.put(FILTER_PREDICATE, EMPTY_FILTER);
			if (filter != null){
				// the filter is placed inside a quoted SQL literal, so quotes are escaped
				parameters.put(FILTER_PREDICATE, FILTER_STETEMENT.replaceFirst(FILTER,
						Matcher.quoteReplacement(filter.replace("'", "''"))));
			}
			Document allInstancesDoc = PssIsDatabaseParams.execPredefinedQuery(null, 
					-1, 
					m_queriesFile, 
					m_instancesQuery, 
					parameters, 
					list, 
					false, 
					log, 
					isLogFine);

			if (isLogFine) {
				log.fine("getOracleInstancesProperties: allInstancesDoc=" + XMLUtils.getFormattedDocString(allInstancesDoc));
			}
			
			Element rowset = new Element("rowset");
			rowset.setAttribute("id", "instances-list-request");
			main.addContent(rowset);			
			
			PssPwRowsetProcessor rowsetProc = new PssPwRowsetProcessor(allInstancesDoc);
			Element rowsetElement = rowsetProc.getRowsetResult();

			Iterator rowsItr = rowsetElement.getChildren("row").iterator();
			
			Exception lastExc = null;
			
			// for each row (instance) retrieve host, sid and relevant parameters (e.g. connection version) 
			while(rowsItr.hasNext()) {
				try {
					Element rowElement = (Element)rowsItr.next();
					
					// get host & sid of the current instance
					String host = rowElement.getChild(MACHINE_NAME).getText();
					String sid = rowElement.getChild(INSTANCE_NAME).getText();
					
					// if host is null we cannot get other parameters
					if(host != null && sid != null) {
						if (isLogFine) {
							log.fine("getOracleInstancesProperties -  Host=" + host + "," + "Sid=" + sid);
						}

						// Get global parameters specific for [ server, instance ]
						GlobalParams globalParams = GlobalParamsMgr.getParams(host, sid);
						
						//prepare all params for this instance and add them to rowset
						Element row = new Element("row");
						// The row is attached before it is filled. If a parameter lookup throws
						// partway through, a partially filled row stays in the answer.
						rowset.addContent(row);

						// step #4: get all requested global parameters and add them to rowset
						Iterator paramsIter = paramList.iterator();

						while (paramsIter.hasNext()) {
							String paramValue = "";
							KeyNameHolder keyHolder = (KeyNameHolder)paramsIter.next();
							
							// The answer name becomes an XML element name. If both key and
							// resp_key are absent it is null, and a name that is not a legal
							// element name fails this row.
							Element respKey = new Element(keyHolder.getAnswerName());
							
							// handle the version column
							if (keyHolder.getKeyName().equalsIgnoreCase(this.getVersionColumnName())) {
								paramValue = globalParams.getParam(this.getVersionColumnName(),true);
								
								// if value is not found, fall back to the connection version
								if(paramValue.equals("NOT_FOUND")) {
									paramValue = globalParams.getParam(CONN_VERSION_PARAM);
								}
							}
							else {
								// Any other key maps a miss to an empty string instead of
								// "NOT_FOUND".
								paramValue = globalParams.getParam(keyHolder.getKeyName(), "");
							}
							respKey.setText(paramValue);
							row.addContent(respKey);
							if (isLogFine) {
								log.fine(keyHolder.getAnswerName() + ": " + paramValue);
							}
						}
					}
					else {
						throw new PssInspectRunTimeException("getOracleInstancesProperties - Invalid query result, <machine-name> and/or <sid-name> elements not found!");
					}
				} catch (Exception e) {
					lastExc = e;
					int errorCode = Constants.UNEXPECTED_EXC_MSG + getErrorCodeOffset();
					log.warning(String.valueOf(errorCode), null, 
							new Object[]{"Failed to process request " + 
									GlobalParamsMgr.getParams().getParam("product") + 
											"'-instances-properties'"}, e);					
				}
			}
			
			// Step #5: Add error element
			addError(main, lastExc);

			if (isLogFine) {
				log.fine("Finished with answer= " + XMLUtils.getFormattedDocString(result));
			}
		}
		catch (Exception e) {
			int errorCode = Constants.UNEXPECTED_EXC_MSG + getErrorCodeOffset();
			log.warning(String.valueOf(errorCode), null, 
					new Object[]{"Failed to process request " + 
							GlobalParamsMgr.getParams().getParam("product") + 
							"'-instances-properties'"}, e);
			// Failures before the row loop land here. Whatever was added to main so far, such as
			// an empty rowset, stays in the returned document.
			addError(main, e);
		}
		// Step #6: return the result
		return result;
	}
	
	/**
	 * A null exception means success. Otherwise only the message is sent, always under code 100.
	 */
	private void addError(Element main, Exception e) {
		if (e == null) {
			main.addContent(XMLErrorElement.NO_ERROR.toElement());
		} else {
			main.addContent(new XMLErrorElement(GENERAL_ERROR_CODE, e.getMessage()).toElement());
		}
	}


	/**
	 * The name of the column whose value has the version fallback. It is matched
	 * case-insensitively against the request keys.
	 */
	public abstract String getVersionColumnName();

	/**
	 * Helper class, used to propagate parameter name and the answer's tag name
	 */
	private class KeyNameHolder{
		private String m_keyName;
		private String m_answerName;
		
		KeyNameHolder(String key, String answer){
			m_keyName = key;
			m_answerName = answer;
		}
		
		private String getKeyName(){
			if (m_keyName != null){
				return m_keyName;
			}
			return "";
		}
		
		private String getAnswerName(){
			if(m_answerName != null){
				return m_answerName;
			}
			return m_keyName;
		}
	}

}
