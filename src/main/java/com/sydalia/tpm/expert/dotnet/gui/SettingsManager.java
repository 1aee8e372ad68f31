/*
 * Serves settings requests from the GUI. serverClassFunction runs under a static lock, walks each
 * request element and dispatches on its command text. get-instances runs a predefined query and
 * keeps only the rows whose app tier the user may administrate-execute. get-file and set-file
 * resolve target collector server names through getCollectorsList, start one CollectorGet or
 * CollectorSet thread per name, and merge the threads' documents in waitForThreads. The threads
 * sit in the instance field threadsList, which the start loop fills and waitForThreads drains and
 * clears, so each batch of starts must be followed by waitForThreads before the next batch begins.
 */
package com.sydalia.tpm.expert.dotnet.gui;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * <b>Description:</b><br>
 * <ul>
 * <li>Protects from simultaneous access with synchronized on syncObj
 * <li>Handles get-files and set-files requests
 *
 * </ul>
 *
 */
public class SettingsManager implements ServerClassInterface {
	
    /**
     * Returns one row per live collector installation with product code 'DN' and installation type
     * 'DNCOL', giving its server id and server name.
     */
    public static String SELECT_ALL_COLLECTORS = "SELECT INLL_ID,INLL_INSM_ID SERVER_ID,INSM_NAME FROM PS_INLL_INSTALLATION,PS_INSM_SERVER_MACHINE WHERE INLL_INSM_ID=INSM_ID AND INLL_INPR_CODE='DN' AND INLL_DELETED='F' AND INLL_INIT_CODE='DNCOL'";
    /**
     * Joins instances, app tiers and servers through the instance-to-apptier link table and drops
     * any row whose instance, app tier, server or link is flagged deleted. A server appears once
     * per app tier it hosts, so callers dedupe SERVER_ID themselves.
     */
    public static String SELECT_ALL_COLLECTORS_WITH_APPTIER =
        "select INCE_NAME,INSM_NAME,INSM_ID SERVER_ID,INAP_ID APPTIER_ID from PS_INCE_INSTANCE, PS_INAP_APP_TIER, PS_INSM_SERVER_MACHINE,PS_INII_INSTANCE_APPTIER" +
                    " where INCE_INSM_ID = INSM_ID and INII_INCE_ID = INCE_ID and INII_INAP_ID = INAP_ID and INCE_INTE_CODE = 'DN' " +
                    "and INCE_DELETED='F' and INAP_DELETED='F' and INSM_DELETED='F' and INII_DELETED = 'F'";

    /**
     * Same filter as SELECT_ALL_COLLECTORS, narrowed to one server id. getCollectorsList reads
     * column 3, INSM_NAME, from its first row as the collector's name.
     */
    public static String SELECT_COLLECTORS_BY_SERVER = "SELECT INLL_ID,INLL_INSM_ID SERVER_ID,INSM_NAME FROM PS_INLL_INSTALLATION,PS_INSM_SERVER_MACHINE WHERE INLL_INSM_ID=INSM_ID AND INLL_INPR_CODE='DN' AND INLL_DELETED='F' AND INLL_INIT_CODE='DNCOL' AND INLL_INSM_ID = ?";
    /**
     * Maps one instance id to its server. getCollectorsList reads column 1, SERVER_ID.
     */
    public static String SELECT_SERVER_BY_INSTANCE = "SELECT INCE_INSM_ID SERVER_ID,INSM_NAME FROM PS_INCE_INSTANCE,PS_INSM_SERVER_MACHINE WHERE INCE_INSM_ID=INSM_ID AND INCE_ID=?";
	public static Logger logger = LogService.loadLogger("com.sydalia.dotnet.gui", null, "DN", "FP", null, null, false, null);
	/**
	 * Holds the threads started by getFiles or setFiles until waitForThreads has waited on and
	 * merged them, then it is cleared. Each element must be both a Thread and a
	 * CollectorDataChannel, since waitForThreads casts it to both.
	 */
	private Vector threadsList = new Vector();
	/**
	 * The lock is static, so serverClassFunction calls on every SettingsManager instance run one
	 * at a time, and threadsList is never filled by two such calls at once.
	 */
	private final static Object syncObj = new Object();
	public static final String PDQ_FILE_NAME = "in_dn_predefined_queries.xml";
	/**
	 * Data-source key passed both to ConnectionManager.getConnection and to QueriesBuilder.
	 */
	public static final String PW = "pw";

	/**
	 * Processes the request elements in document order. Each iteration replaces guiResponse, so
	 * with several requests only the last one's result is written back by putXml. The root must
	 * have a user child, or reading its id fails on null.
	 */
	public void serverClassFunction( ServerClassDataInterface myData )
		throws Exception {
		synchronized( syncObj ) {
			Document guiResponse = null;
			Element rootElement = myData.getXml().getRootElement();
			logger.finer( "The request:\n " +
				new XMLOutputter().outputString( rootElement ) );
			List requests = rootElement.getChildren( "request" );
			Element request = null;
			Element query = null;
			for( int counter = 0; counter < requests.size(); counter++ ) {
				request = (Element) requests.get(counter);
				String command = request.getChildText("command");
				String id = request.getAttributeValue("id");
				String userId = rootElement.getChild("user").getAttributeValue("id");
				// Commands compare case-insensitively. A request with no command child gives null
				// here and fails with NullPointerException.
				if(command.equalsIgnoreCase("get-instances")) {
					QueriesBuilder queryBuilder = new QueriesBuilder(PW, true);
					Element parametersElement = request.getChild("parameters");
					// Predicates under parameters/context/navigation become the query's key-value
					// parameters. The Hashtable cast works because parseRequestParameters builds a
					// Hashtable.
					Map requestParamsMap = parseRequestParameters(parametersElement);

					// Build the request using predefined query
					queryBuilder.addPreDefinedRequest("dn-getInstanceServers", "dn-getInstanceServers", PDQ_FILE_NAME, null, (Hashtable)requestParamsMap, null);
					Document doc = queryBuilder.runRequestInFocal();
					// A non-zero error code in the query result aborts the whole call, so no
					// response is written for any request.
					if(getErrorCode(doc.getRootElement())!=0) {
						throw new PssInternalException("Unable to run predefined query dn-getInstanceServers");	
					}
					// Check security:
					UserPermissionsManager manager = new UserPermissionsManager(userId);
					Permission[] permissions = {UserPermissionsManager.ADMINISTRATE_EXECUTE};
					Element rowsets = doc.getRootElement();
					Element rowset = rowsets.getChild("rowset");
					List <Element> rows = rowset.getChildren("row");
					Element responseRowset = new Element("rowset");
					responseRowset.setAttribute("id", id);
					// Rows are skipped when the user lacks ADMINISTRATE_EXECUTE on the row's
					// APPTIER_ID. Kept rows carry their original index as rownum: with rows 0, 1
					// and 2 and row 1 denied, the reply holds rownum 0 and 2. APPTIER_ID itself is
					// not copied into the reply.
					for(int rowsCounter = 0;rowsCounter < rows.size();rowsCounter++) {
						Element row = rows.get(rowsCounter);
						String instanceName = row.getChildText("INSTANCE_NAME");
						String instanceId = row.getChildText("INSTANCE_ID");
						String serverName = row.getChildText("SERVER_NAME");
						String serverId = row.getChildText("SERVER_ID");
						String apptearId = row.getChildText("APPTIER_ID");
						boolean hasPermission = manager.hasPermission(UserPermissionsManager.RESOURCE_TYPE_APPTIER, apptearId, permissions);
						if(hasPermission) {
							Element jvmRow = new Element("row");
							jvmRow.setAttribute("rownum", ""+rowsCounter);
							Element instanceNameElement = new Element("INSTANCE_NAME");
							Element instanceIdElement = new Element("INSTANCE_ID");
							Element serverNameElement = new Element("SERVER_NAME");
							Element serverIDElement = new Element("SERVER_ID");
							instanceNameElement.setText(instanceName);
							instanceIdElement.setText(instanceId);
							serverNameElement.setText(serverName);
							serverIDElement.setText(serverId);
							jvmRow.addContent(instanceNameElement);
							jvmRow.addContent(instanceIdElement);
							jvmRow.addContent(serverNameElement);
							jvmRow.addContent(serverIDElement);
							responseRowset.addContent(jvmRow);
						}
					}
					// The rowset is the document root here, and the zero-code error block is
					// appended after its rows.
					guiResponse = new Document( responseRowset.addContent( noError() ) );
				}
				
				else if( command.equalsIgnoreCase( "get-file" ) ) {
					// getFiles returns null when no collector matched, because waitForThreads then
					// has no thread to merge. The fallback replaces that null with an empty rowset
					// carrying a zero error code.
					guiResponse = getFiles( id, request.getChild( "parameters" ), userId );
					if( guiResponse == null ) {
						Element responseRowset = new Element( "rowset" );
						responseRowset.setAttribute( "id", id );
						guiResponse = new Document( responseRowset.addContent( noError() ) );
					}
				}
				else if( command.equalsIgnoreCase( "set-file" ) ) {
					// Calls the private overload with the request's user id, so that user's
					// permissions narrow the target servers.
					guiResponse = setFiles( id, request.getChild( "parameters" ), userId );
				}
				else {
					// An unknown command aborts the call and discards the responses built for
					// earlier requests.
					throw new IllegalArgumentException( "Command: " + command + " is unknown" );
				}
			}
			logger.finer( "The response:\n " +
				new XMLOutputter().outputString( guiResponse ) );
			myData.putXml( guiResponse );
		}
	}

	/**
	 * Reads the requested file from every matching collector in parallel
	 * and merges the responses.
	 * @param guiID
	 * @param parameters
	 * @param userId
	 * @return the merged response
	 */

	public Document getFiles( String guiID, Element parameters, String userId) {
		try {
			// Collector names line up with the resolved server ids. An entry stays null when its
			// server has no live collector row.
			String[] collectors = getCollectorsList( parameters, userId );
			for( int i = 0; i < collectors.length; i++ ) {
				String serverName = collectors[i];
				logger.finer( "Getting collector "+serverName);
				// The thread is registered in threadsList before start, so waitForThreads waits on
				// it even if it finishes at once.
				CollectorGet cg = new CollectorGet( guiID, serverName, parameters );
                threadsList.add( cg );
                cg.setName( "Get file-" + serverName );
                cg.start();
			}
			// Blocks until every started thread ends, then returns their merged document, or null
			// when the collectors array was empty.
			return waitForThreads();
		}
		catch(Exception e) {
			// Failures while resolving collectors, such as a database error or a non-numeric
			// server id, come back as an error document with the exception text instead of being
			// thrown.
			return CollectorDataChannel.buildEmptyResponse( guiID, CollectorDataChannel.COLLECTOR_ERROR_CODE,e.toString() );
		}
	}

	/**
	 * Entry point without a user, so no permission filtering is applied to the target servers.
	 */
	public Document setFiles( String guiID, Element parameters ) {
		return setFiles( guiID, parameters, null );
	}

	private Document setFiles( String guiID, Element parameters, String userId ) {
		try {
			String[] collectors = getCollectorsList( parameters, userId );
			for( int i = 0; i < collectors.length; i++ ) {
				 String serverName = collectors[i];
				 // Every collector thread receives the same parameters element, including any
				 // rowsets to be written.
				 CollectorSet cs = new CollectorSet( guiID, serverName, parameters, false, false );
				 threadsList.add( cs );
				 cs.setName( "Set file-" + serverName );
				 cs.start();
			}
			return waitForThreads();
		}
		catch(Exception e) {
			return CollectorDataChannel.buildEmptyResponse( guiID, CollectorDataChannel.COLLECTOR_ERROR_CODE,e.toString() );
		}
	}

	/**
	 * Resolves target servers in priority order: explicit server ids, else the servers of the
	 * listed instances, else every server hosting a live collector instance. For a non-null userId
	 * it then drops servers the user cannot administrate-execute, and it maps each server id to
	 * its collector's server name. The pooled connection is released in finally on both the
	 * success and failure paths.
	 */
	protected String[] getCollectorsList( Element parameters, String userId ) throws Exception {
		Connection con = null;
		ConnectionManager cm = null;
		PreparedStatement pstmt = null;
		Statement stmt = null;
		List servers = new ArrayList();
		List instances = new ArrayList();
		try {
			cm = ConnectionManager.getInstance();
			con = cm.getConnection( PW );
			if(parameters.getChild( "servers") != null) {
				List serversElm = parameters.getChild( "servers" ).getChildren( "server" );
				for( int i = 0; i < serversElm.size(); i++) {
					// Server ids are parsed as integers, so non-numeric text throws
					// NumberFormatException and the whole lookup fails.
					servers.add( new Integer( ((Element)serversElm.get( i )).getText()));
				}
			}
			// Instances are consulted only when no server id was given, so explicit servers win
			// even if instances are also listed.
			if( servers.size() == 0) {
				if(parameters.getChild( "instances" ) != null) {
					instances = parameters.getChild( "instances" ).getChildren( "instance" );
				}
				if(instances.size() == 0) {
					logger.finer( "Getting all collectors ");
					stmt = con.createStatement();
					ResultSet rset = stmt.executeQuery( SELECT_ALL_COLLECTORS_WITH_APPTIER );
					UserPermissionsManager manager = null;
					Permission[] permissions = null;
					if(userId != null) {
						manager = new UserPermissionsManager(userId);
						permissions = new Permission[] {UserPermissionsManager.ADMINISTRATE_EXECUTE};
					}
					// A server hosting several app tiers comes back in several rows. It is added
					// once, as soon as one of its app tiers passes the permission check, or
					// unconditionally when userId is null.
					while( rset.next() ) {
						int server = rset.getInt( "SERVER_ID" );
						int apptier = rset.getInt("APPTIER_ID");
						boolean hasPermission = true;
						if(userId != null) {
							hasPermission = manager.hasPermission(UserPermissionsManager.RESOURCE_TYPE_APPTIER, apptier, permissions);
						}
						logger.finer( "Getting server:" + server );
						if( !servers.contains( new Integer( server ) ) && hasPermission )
							servers.add( new Integer( server ) );
					}
					stmt.close();
				}
				else {
					pstmt = con.prepareStatement( SELECT_SERVER_BY_INSTANCE );
					for( int i = 0; i < instances.size(); i++) {
						int instance = new Integer( ((Element)instances.get( i )).getText()).intValue();
						pstmt.setInt( 1, instance );
						ResultSet rset = pstmt.executeQuery();
						// Only the first row is used, and an instance id with no row adds no
						// server. No permission check is made here; the retainAll below covers
						// that when a user is given.
						if( rset.next() ) {
							int server = rset.getInt( 1 );
							if(!servers.contains( new Integer( server ) )) {
								logger.finer( "Getting server:" + server );
								servers.add( new Integer( server ) );
							}
						}
					}
					pstmt.close();
				}
			}
			if( userId != null ) {
				// Applies to every branch, explicit server ids included. With servers [1001, 1002]
				// and permission only on app tiers hosted by 1001, the list becomes [1001].
				servers.retainAll( getPermittedServers( con, userId ) );
			}
			pstmt = con.prepareStatement( SELECT_COLLECTORS_BY_SERVER );
			// The array is sized before the lookups, so a server with no matching collector row
			// leaves null at its index.
			String[] collectors = new String[servers.size()];
			for( int i = 0; i < servers.size(); i++) {
				int server = ((Integer)servers.get( i )).intValue();
				pstmt.setInt( 1, server );
				ResultSet rset = pstmt.executeQuery();
				if(rset.next()) {
					// Column 3 is INSM_NAME, the server machine name, which getFiles and setFiles
					// pass to the collector threads as serverName.
					String serverName = rset.getString( 3 );
					logger.finer( "Getting collector for server:" + server + " server name is :" + serverName );
					collectors[i] = serverName;
				}
			}
			pstmt.close();
			return collectors;
		}
		catch( Exception e ) {
			if(pstmt != null)
				pstmt.close();
			if(stmt != null)
				stmt.close();
			throw e;
		}
		finally {
			// Runs on both success and failure, returning the connection to the pool it came from.
			if( con != null ) {
				cm.freeConnection( con );
			}
		}
	}

	/**
	 * Collects the server ids of rows whose app tier the user may administrate-execute. A server
	 * can be listed more than once, which makes no difference to the retainAll caller.
	 */
	private List getPermittedServers( Connection con, String userId ) throws Exception {
		List permitted = new ArrayList();
		UserPermissionsManager manager = new UserPermissionsManager(userId);
		Permission[] permissions = {UserPermissionsManager.ADMINISTRATE_EXECUTE};
		Statement st = con.createStatement();
		try {
			ResultSet rset = st.executeQuery( SELECT_ALL_COLLECTORS_WITH_APPTIER );
			while( rset.next() ) {
				if( manager.hasPermission(UserPermissionsManager.RESOURCE_TYPE_APPTIER, rset.getInt("APPTIER_ID"), permissions) )
					permitted.add( new Integer( rset.getInt( "SERVER_ID" ) ) );
			}
		}
		finally {
			st.close();
		}
		return permitted;
	}

	/**
	 * Waits for each registered thread by polling isAlive every 10 ms, then joins it. The first
	 * thread's document becomes the reply, and rows from the other documents are moved into the
	 * first rowset under its root. Returns null when no thread was registered, and threadsList is
	 * cleared in every case so the next call starts empty.
	 */
	protected Document waitForThreads() {
		Document response = null;
		if( threadsList.size() > 0 ) {
			for( int counter = 0; counter < threadsList.size(); counter++ ) {
				try {
					while( ((Thread)threadsList.get( counter )).isAlive() ) {
						Thread.sleep( 10L );
					}
					((Thread)threadsList.get( counter )).join();
				}
				catch( Exception e ) {
					// A failed wait is only printed. Merging still goes ahead with whatever each
					// thread's getResponse returns.
					e.printStackTrace();
				}
			}
			for( int counter = 0; counter < threadsList.size(); counter++ ) {
				// Documents are merged in start order, so the first collector's document,
				// including its error block, is the base of the reply.
				CollectorDataChannel c = (CollectorDataChannel) threadsList.get( counter );
				Document doc = c.getResponse();
				// The first response is the base; rows of the others are appended to it
				if(response == null) {
					response = doc;
				}
				// Other files
				else {
					// Add data		
					Element root = doc.getRootElement();
					Element returnRowset = response.getRootElement().getChild( "rowset" );
					// The other document's root is detached from its document before its rowsets
					// and rows are moved into the base.
					root.detach();
					List rowsets = root.getChildren( "rowset" );
					// Numbering restarts for each additional document, and the base's own rows
					// keep their rownum. For example, a second document holding one row gives that
					// row rownum 2 and sets affected-rows to 2.
					int numRows = 1;
					if( rowsets != null ) {
						// In set request with instances the response can't contain rowsets, only error
						//If instances are erased from the server.
						for(int i = 0 ; i < rowsets.size();i++) {
							Element rowset = (Element)rowsets.get( i );
							rowset.detach();
							List rows = rowset.getChildren( "row" );
							for(int j=0;j<rows.size();j++) {
								numRows++;
								Element row = (Element)rows.get( j );
								row.detach();
								row.setAttribute( "rownum", Integer.toString( numRows ) );
								returnRowset.addContent( row );
							}
						}
						// affected-rows is overwritten only when the base rowset already carries a
						// rowset-info block.
						Element rowsetInfo = returnRowset.getChild( "rowset-info" );
						if( rowsetInfo != null ) {
							rowsetInfo.getChild( "affected-rows" ).setText(Integer.toString( numRows ) );
						}
					}
				}
			}
		}
		threadsList.clear();
		return response;		
	}
	
	/**
	 * A method that parses the input request parameters.
	 * @param paramsElement The parameters element  
	 * @return A key & value map 
	 */
	public static Map<String,String> parseRequestParameters(Element paramsElement){
		// A map to save all the request parameters:
		Hashtable<String,String> resultParamsMap = new Hashtable<String,String>();

		// Find the navigation element under the context element:
		Element contextElement = paramsElement.getChild("context");
		// Requires parameters/context/navigation to exist; a missing context or navigation element
		// throws NullPointerException.
		Element navigationElement = contextElement.getChild("navigation");

		// Find list of predicate elements:
		List<Element> parameterPredicatesList = navigationElement.getChildren("predicate");
		// Walk the XML for all predicate elements and retrieve all sub parameters (key + value).
		Iterator<Element> parameterPredicatesIterator = parameterPredicatesList.iterator();
		while(parameterPredicatesIterator.hasNext()){
			Element parameterPredicateElement = parameterPredicatesIterator.next();
			// Extract the key and value of the parameter:
			String paramName = parameterPredicateElement.getAttributeValue("key");
			Element valueElement = parameterPredicateElement.getChild("value");
			String paramValue = valueElement.getText();
			// A predicate without a value child fails at getText. A null key or value makes
			// Hashtable.put throw NullPointerException, and a repeated key keeps its last value.
			resultParamsMap.put(paramName,paramValue);
		}
		// Return the map of parameters:
		return resultParamsMap;
	}

	/**
	 * Reads error/code under the given element as an int. A missing error block or code throws,
	 * and non-numeric text throws NumberFormatException.
	 */
	public static int getErrorCode(Element response) {
		Element errorBlock = response.getChild("error");
		String error = errorBlock.getChildText("code");
		return new Integer(error).intValue();
	}
	
	/**
	 * Helper for adding the correct no error.
	 */
	public static Element noError() {
		// A fresh element is built on each call, so callers can attach it to a new parent without
		// detaching it from an earlier one.
		Element errorElement = new Element("error");
		Element errorCode = new Element("code");
		errorCode.setText("0");
		Element errorDesc = new Element("description");
		errorDesc.setText("No Error");
		errorElement.addContent(errorCode);
		errorElement.addContent(errorDesc);
		return errorElement;
	}

	/**
	 * Manual client driver that builds sample request XML strings, then sends setInst and
	 * setinstances in turn through a ClientRequestor for 'dn-gui-settings' under the given path
	 * and prints each reply. Any failure only prints its stack trace.
	 */
	public static void main( String[] args ) {
		try {
            SAXBuilder builder = new SAXBuilder();
			String instances = "<root name=\"GUI\"><user" +
					" id=\"15\"/><request key=\"6\" id=\"2\" code=\"dn-gui-settings\" " +
					"product=\"DN/FP\" desc=\"getting settings\"><command>get-file</command><parameters>"+
			"<param>global</param>"+
			"< file>instances.xml< /file>"+
			"<entity path=\"instances/instance\" alias=\"INSTANCE_ID\" " +
			"name=\"id\"><columns>"+
			"<column path=\"\" alias=\"INSTANCE_NAME\">name</column>" +			
			"<column path=\"\" default=\"TRUE\" alias=\"ENABLED\">enabled</column>"+
			"</columns></entity>" +
			"</parameters>" +
			"</request></root>";
			
			String setinstances = "<root name=\"GUI\"><user" +
			" id=\"15\"/><request key=\"6\" id=\"2\" code=\"dn-gui-settings\" " +
			"product=\"DN/FP\" desc=\"getting settings\"><command>set-file</command><parameters>"+
			"<param>global</param>"+
			"<servers>"+
			"<server>1001</server>" +
			"</servers>"+
			"< file>instances.xml< /file>"+
			"<entity path=\"instances/instance\" alias=\"INSTANCE_ID\" " +
			"name=\"id\"><columns>"+
			"<column path=\"\" alias=\"INSTANCE_NAME\">name</column>" +			
			"<column path=\"\" alias=\"ENABLED\">enabled</column>"+
			"</columns></entity>" +
			"<rowsets>"+
			"<rowset INSTANCE_ID=\"9821\"><row><ENABLED>true</ENABLED>"+
			"<INSTANCE_NAME>TryThreads</INSTANCE_NAME></row></rowset>"+
			"<rowset INSTANCE_ID=\"1234\"><row><ENABLED>true</ENABLED>"+
			"<INSTANCE_NAME>Pubs2</INSTANCE_NAME></row></rowset></rowsets>"+
			"</parameters>" +
			"</request></root>";
			
			String instrumentation = 
			"<root name=\"GUI\"><user id=\"15\"/><request key=\"1\" id=\"1\" code=\"dn-gui-settings\" product=\"DN/FP\" desc=\"getting settings\"><command>get-file</command><parameters>" +
			"< file>instrumentation.xml< /file>" +
			"<instances>"+
			"<instance>1234</instance>" +
			"</instances>" +
			"<entity path=\"instrumentation-config/instances/instance\" alias=\"INSTANCE_NAME\" name=\"name\"><columns>" +
			"<column path=\"dlls/dll\" alias=\"DLL_NAME\">name</column>" +
			"<column path=\"dlls/dll\" alias=\"DLL_PATH\">path</column>" +
			"</columns></entity>" +
			"</parameters></request></root>";
			
			String setInst=
			"<root name=\"GUI\"><user id=\"15\"/><request key=\"4\" id=\"33\" code=\"dn-gui-settings\" product=\"DN/FP\" desc=\"getting settings\"><command>set-file</command>" +
			"<parameters><servers><server>1001</server></servers>< file>instrumentation.xml< /file><param>global</param>" +
			"<entity path=\"instrumentation-config/instances/instance\" alias=\"INSTANCE_NAME\" name=\"name\"><columns>" +
			"<column path=\"dlls/dll\" alias=\"DLL_NAME\" >name</column><column path=\"dlls/dll\" alias=\"DLL_PATH\" >path</column></columns></entity>" +
			"<rowsets><rowset INSTANCE_NAME=\"TryThreads\"><row><DLL_NAME>xxx.dll</DLL_NAME><DLL_PATH></DLL_PATH></row></rowset></rowsets></parameters></request></root>";
			
			String getSla = "<root name=\"GUI\"><user id=\"15\"/><request key=\"55\" id=\"55\" code=\"dn-gui-settings\" product=\"DN/FP\" desc=\"getting sla\"><command>get-file</command>"+
			"<parameters>"+
			"< file>ActivityCollector.xml< /file>"+
			"<param>global</param>"+
			"<entity path=\"activity-collector-config/aggregator\" alias=\"\" name=\"\">"+
			"<columns>"+
			"<column path=\"sla\" textValue=\"true\" alias=\"BREACH_SLA\"></column>"+
			"<column path=\"nearsla\" textValue=\"true\" alias=\"NEAR_SLA\"></column>"+
			"</columns>"+
			"</entity>"+
			"</parameters></request></root>";
			Document doc = builder.build( new StringReader( setInst ) );
			ClientData data = new ClientData(doc);
			ClientRequestor requestor = new ClientRequestor("dn-gui-settings","/product_n_code/DN/FP");
			ClientData resp = requestor.sendAndReceive(data);
			new XMLOutputter().output( resp.getReturnedXml(), System.out);
			
			doc = builder.build( new StringReader( setinstances ) );
			data = new ClientData(doc);
            requestor = new ClientRequestor("dn-gui-settings","/product_n_code/DN/FP");
			resp = requestor.sendAndReceive(data);
			new XMLOutputter().output( resp.getReturnedXml(), System.out);
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}
}
