/*
 * Reacts to a sync notification by pushing a smartlink on/off flag for each instance to the server
 * that hosts it. handleEvent acts only when the notification's primary key includes one of three
 * id columns. It then runs a predefined query and walks its rows in order. For each row it builds
 * a request with buildRequest, attaches a copy of the row with its SMARTLINK_TYPE text replaced by
 * "true" or "false", and starts a CollectorSet for that server. A map from instance to server,
 * filled as SMT rows are seen, lets later non-SMT rows for the same instance and server be
 * skipped, and any failure is logged and rethrown as PssInternalException.
 */
package com.sydalia.tpm.expert.dotnet.gui;

import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.sync.Config.ColumnPair;
import com.sydalia.shared.util.sync.DataProvider.DstRequestNotifyOnly;
import com.sydalia.shared.util.sync.SyncComm.DstMsgHandlerNotifyOnly;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * 
 * This class is responsible for handling smartlink update messages.
 * Processing algorithm :
 * 1. Run the predefined query for smartlink definitions.
 * 2. Get instancewise smartlink definitions.
 * 3. Iterate over instances. For each instance code do the processing.
 * 4. Send the smartlink status of each instance to its collector server.
 * A collector is created if missing only for instances with the SMT code.
 * 
 *
 */
public class SmartlinkUpdater extends DstMsgHandlerNotifyOnly{
	
	private static Logger logger = LogService.loadLogger("com.sydalia.dotnet.gui", null, "DN", "FP", null, null, false,
			"dotnet.focalpoint");
	
	private static final String TRUE_STR = "true";
	private static final String FALSE_STR = "false";
	/**
	 * Primary key source columns, any one of which makes handleEvent act on a notification; for
	 * any other key it returns without sending anything.
	 */
	private static final String INCE_ID = "INCE_ID"; 
	private static final String INEN_ID = "INEN_ID"; 
	private static final String INII_INAP_ID = "INII_INAP_ID"; 
	/**
	 * Smartlink code that marks a row as enabled; every other code, including a missing one, is
	 * sent as "false".
	 */
	private static final String SMT_SMARTLINK_CODE = "SMT";
	private static final String REQUEST_ID = "smartlinkId";
	
	private static final String PDQ_QUERY_NAME = "GetSmartlinkDefinitionsByTech";
	private static final String PDQ_FILE_NAME =  "in_dn_predefined_queries.xml" ;
	private static final String SERVER_NAME_TAG = "SERVER_NAME";
	private static final String INSTANCE_NAME_TAG = "INSTANCE_NAME";
	private static final String SMARTLINK_CODE_TAG = "SMARTLINK_TYPE";
	
	/**
	 * Fixed text around the escaped instance name: the instance goes into param, and the entity
	 * targets the aggregator's smartlink2-enabled column under the same alias as the tag whose
	 * text handleEvent sets.
	 */
	private static final String REQUEST_BEGINNING = "<parameters><file>ActivityCollector.xml</file><param>";
	private static final String REQUEST_ENDING = "</param><entity path=\"activity-collector-config/aggregator\" alias=\"\" name=\"\"><columns><column path=\"smartlink2-enabled\" textValue=\"true\" alias=\"SMARTLINK_TYPE\"></column></columns></entity></parameters>";
	
	public void handleEvent(DstRequestNotifyOnly notification) throws PssInternalException{
		try{
			
			logger.fine("Got Smartlink update message");
			
			ColumnPair pk = notification.getConfig().getPKNode();
			
			// Collect the source column names of the primary key; a notification with no key
			// leaves the list empty, so nothing is sent.
			List primaryKeyColumnsList = new ArrayList();
			if (pk != null){
				for (Iterator pkIterator = pk.getSourceIter(); pkIterator.hasNext(); ){
					primaryKeyColumnsList.add((String) pkIterator.next());
				}
			}
			
			if (primaryKeyColumnsList.contains(INCE_ID) ||
					primaryKeyColumnsList.contains(INEN_ID) ||
					primaryKeyColumnsList.contains(INII_INAP_ID)){
				
				QueriesBuilder queryBuilder = new QueriesBuilder("hsql",true);			
				queryBuilder.addPreDefinedRequest( REQUEST_ID , PDQ_QUERY_NAME , PDQ_FILE_NAME , null, null, null);
				Document doc = queryBuilder.runRequestInFocal();
				
				// getErrorCode throws if the response lacks error/code or its text is not an
				// integer; the catch below turns that into PssInternalException as well.
				if(getErrorCode(doc.getRootElement()) != 0)
					throw new PssInternalException("Unable to run predefined query " + PDQ_QUERY_NAME);
				
				Element rowsets = doc.getRootElement();
				Element rowset = rowsets.getChild("rowset");
				List rows = rowset.getChildren("row");
				
				Element requestRow = null;
				
				// Instance name to server name for each SMT row seen so far; a later SMT row for
				// the same instance replaces the stored server.
				Map smartlinkedInstancesAndServersMap = new HashMap();
				
				for (int rowsCounter = 0; rowsCounter < rows.size(); rowsCounter++){
					rowsets.detach();
					
					Element row = (Element) rows.get(rowsCounter);
					String serverName = row.getChildText(SERVER_NAME_TAG);
					String instanceName = row.getChildText(INSTANCE_NAME_TAG);
					String smartlinkCode = row.getChildText(SMARTLINK_CODE_TAG);
					String smartlinkIndication = FALSE_STR;
				
					// Rows are handled in query order, so a non-SMT row is skipped only if an SMT
					// row for the same instance and server came earlier. Example: rows (A, i1,
					// SMT), (A, i1, other), (B, i2, other) send true for i1 to A with creation
					// allowed, skip the second row, and send false for i2 to B without creation.
					if (SMT_SMARTLINK_CODE.equals(smartlinkCode)){
						smartlinkIndication = TRUE_STR;
						smartlinkedInstancesAndServersMap.put(instanceName, serverName);
					} 
					else{
						if (serverName.equals((String)smartlinkedInstancesAndServersMap.get(instanceName))){
							logger.fine("Skipping NUL smartlink code");
							logger.fine("Instance " + instanceName + " on server " + serverName + "already has smartlink definition");
							continue;
						}
					}
						
					Document request = buildRequest(instanceName);
						
					// Clone because a JDOM element can have only one parent, so the query's own
					// row cannot be attached to the new rowset; the copy also leaves the query
					// result unchanged.
					requestRow = (Element)row.clone();
					requestRow.getChild(SMARTLINK_CODE_TAG).setText(smartlinkIndication);
					
					Element requestRowsets = new Element("rowsets");
					Element requestRowset = new Element("rowset");
					
					requestRowset.addContent(requestRow);
					requestRowsets.addContent(requestRowset);
					
					request.getRootElement().addContent(requestRowsets);
					
					logger.fine("Sending smartlink update to server :" + serverName);
					
					boolean createIfNotExist = false;
					
					// If the code is SMT then we have to start a collector if not already running.
					if(SMT_SMARTLINK_CODE.equals(smartlinkCode)){
						createIfNotExist = true;
					}
					// One CollectorSet is created and started per row that is not skipped, so an
					// instance listed on several servers gets one request per server.
					CollectorSet cg = new CollectorSet(REQUEST_ID, serverName, request.getRootElement(), createIfNotExist, true);
					cg.start();
				}
			}
		}
		catch(Exception e){
			logger.log(Level.SEVERE, "Unable to update smartlink" , e);
			throw new PssInternalException("Unable to update smartlink ", e);
		}
	}
	
	/**
	 * Parses the integer under error/code of a query response, where 0 means success to
	 * handleEvent; a missing error element or non-integer code text makes this throw.
	 */
	protected int getErrorCode(Element response)
	{
		Element errorBlock = response.getChild("error");
		String error = errorBlock.getChildText("code");
		
		return (new Integer(error)).intValue();
		
	}
	/**
	 * Builds the request from the fixed text by SAX parsing; a null name appends the text null,
	 * and if parsing fails the error is logged and null is returned.
	 */
	private Document buildRequest(String instanceName){
		Document requestDoc = null;
		try{
			
			// The instance name is escaped so that it is kept as text inside the request XML
			String safeInstanceName = instanceName == null ? null : new XMLOutputter().escapeElementEntities(instanceName);
			String docString = new StringBuffer(REQUEST_BEGINNING)
									.append(safeInstanceName)
									.append(REQUEST_ENDING)
									.toString();
			
			SAXBuilder builder = new SAXBuilder();
			StringReader sr = new StringReader(docString);
			requestDoc = builder.build(sr);
		}
		catch( Exception je )
		{

			logger.log(Level.SEVERE, "Unable to buildRequest of smartlink" , je);
		}
		return requestDoc;
	}
}
