/*
 * Builds the XML replies of the monitoring server from JDBC result sets, mostly as Oracle
 * XMLDocument trees, and fills in JDOM rowset documents with translated codes, default mails and
 * exclude-list flags. Most reply builders follow one sequence: buildPrefix makes sure a root
 * element exists, setResponse hangs a response element with the request id under it, and
 * getElementByName fetches that response again. That lookup relies on the first element of a given
 * name in the document being the right one. Rowset replies are instead built as new documents
 * shaped rowsets > rowset > row, rowset-info and error, with the request attributes copied from
 * the incoming document. Table replies pack their cells into single attributes joined by
 * SEPARATOR, with column titles given as text ids, and several builders set the shared
 * xmlBuildStatus flag that FinishBuild reads.
 */
package com.sydalia.pulse.pulsefocal.xml;

import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.pulse.pulsefocal.logic.Metric;
import com.sydalia.pulse.pulsefocal.util.PssException;
import com.sydalia.pulse.pulsefocal.util.Util;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.PsDateFormat;
import com.sydalia.shared.util.ui.UiMessageConstants;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.jdom.Document;
import org.jdom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Instances carry state across calls: xmlBuildStatus only moves from false to true in this class,
 * so a builder reused for several requests keeps reporting success from an earlier build. The
 * constants are instance finals, so callers need an instance even for helpers that use nothing
 * else.
 */
public class AlertsXmlBuilder{
	// text ids ~35000 up to ~35011 are the column titles of the alerts tables
	final String
		NO_VALUES_FOUND = 						"20110",
		NO_INSTANCES_AVAILABLE = 					"20113",
		ALERT_TITLE = 							"~35000",
		INDEPTH_TITLE= 							"~35001",
		ITEM_TYPE_TITLE= 						"~35002",
		DATE_TITLE= 							"~35003",
		APPTIER_TITLE= 							"~35004",
		INSTANCE_TITLE= 						"~35005",
		METRIC_TITLE= 							"~35006",
		VALUE_TITLE= 							"~35007",
		UNIT_TITLE= 							"~35008",
		WARNING_TITLE=							"~35009",
		CRITICAL_TITLE=							"~35010",
		ENABLED_TITLE=							"~35011",
		TEXT_TABLE_COL=							"0",
		IMAGE_TABLE_COL= 						"1",
		DATE_TABLE_COL= 						"2",
		NUMBER_TABLE_COL=						"3",
		CHECKBOX_TABLE_COL=						"4",
		GROUP_PREFIX=							"~3000",
		METRIC_PREFIX=							"~4",
		METRIC_SUFFIX=							"0";
	/**
	 * UDF_GROUP is the group id whose indicators are shown by their stored indicator_name instead
	 * of a built text id. MAX_NODES is the number of lines in the HeatDiagram instance matrix, and
	 * the LOC_ values are its column indexes; LOC_GROUP_NUMBER, 9, is the last of the ten columns
	 * that initArray allocates.
	 */
	final int
		UDF_GROUP= 							8,
		MAX_NODES= 							1000,
		LOC_INSTANCE_ID= 						0, //Index used at the knowledge matrix;
		LOC_NODE_ID=							1,
		LOC_INDICATOR_ID=						2,
		LOC_INDICATOR_VALUE=					3,
		LOC_INDICATOR_ALERT=					4,
		LOC_INDICATOR_DISPLAY=					5,
		LOC_GROUP_ID= 							6,
		LOC_GROUP_ALERT=						7,
		LOC_GROUP_DISPLAY= 						8,
		LOC_GROUP_NUMBER= 						9;

	/**
	 * Delimiter between the sublists held in one EXCLUDE_LIST value; GetStringTokens splits on it
	 * first, then GetMaskList splits the chosen sublist on ';'.
	 */
	private String excludeDelimiter = Util.multipleExcludeAsIsDelimiter;
	/**
	 * Set to true by builders that finish without an exception and read back through FinishBuild;
	 * nothing in this class sets it back to false.
	 */
	private boolean xmlBuildStatus = false;
	/**
	 * Cell separator inside the value and columns attributes of table rows; it is three characters
	 * long, so a reader splitting these strings must match the whole sequence.
	 */
	final String SEPARATOR="^|^";

	/**
	 * Shared static logger taken from FocalController when the class loads; the debug output of
	 * this class goes through its finer level.
	 */
	private static LogServices rLogger = FocalController.rLogger;

	/**
	 * Only tells that some builder on this instance finished, not which one or for which document.
	 */
	public boolean FinishBuild() {
		return xmlBuildStatus;
	}

	/**
	 * Debug helper that prints the whole document to standard output; an I/O failure is logged at
	 * finer level and otherwise ignored.
	 */
	public static void printXml(XMLDocument outDoc) {
		try {
			StringWriter strBuff = new StringWriter();
			outDoc.print(new PrintWriter(strBuff)); // Dump the document to the stream
			System.out.println(strBuff.toString());
		} catch (IOException ioe) {
			if (rLogger.finerActive()) rLogger.finer("3585000: I/O Error printing the XML", ioe);
		}
	}

	/**
	 * Debug helper that prints the column names and then every row to standard output. It moves
	 * the cursor past the last row, so the caller cannot read the same rows again unless it
	 * repositions a scrollable result set; any exception is logged at finer level and swallowed.
	 */
	public static void printRS(ResultSet rs) {
		// This method prints a result set.
		try {
			int numColumns = rs.getMetaData().getColumnCount();
			int count = 0;

			// Display column names, for debugging
			for(int ii = 1; ii <= numColumns; ii++){
				// The names are printed with no line break after them, so the first row continues
				// on the header line.
				System.out.print(rs.getMetaData().getColumnName(ii).toString() + " ");
			}

			while(rs.next()){
				// Print one row
				for(int i = 1; i <= numColumns; i++){
					System.out.print(rs.getString(i) + " ");
				}
				System.out.println(); // New row
				count++;
			}
			System.out.println("Count= " + count);

		} catch (Exception e) {
			if (rLogger.finerActive()) rLogger.finer("3585001: Error printing result set ", e);
		}
	}
	/**
	 * Sets version and encoding and creates root only when no element named root exists anywhere
	 * in the document, so it can run repeatedly on the same document. Builders call it first
	 * because setResponse and the lookups of root expect that element.
	 */
	private void buildPrefix(XMLDocument outDoc) {
		outDoc.setVersion("1.0");
		outDoc.setEncoding("UTF-8");
		if (outDoc.getElementsByTagName("root").getLength() == 0){
			XMLElement xmlRoot;
			xmlRoot = (XMLElement) outDoc.createElement("root");
			outDoc.appendChild(xmlRoot);
		}
	}

	/**
	 * Reuses the first response element in the document if there is one, otherwise creates one,
	 * then sets its id and appends it to root. Since appendChild moves a node that is already in
	 * the tree, a second call moves the same response to the end of root instead of adding
	 * another; root must exist, so buildPrefix has to run first.
	 */
	private void setResponse(XMLDocument outDoc, int requestId) {
		XMLElement xmlResponse = null;
		if ((xmlResponse = getElementByName(outDoc,"response")) == null)
			xmlResponse = (XMLElement) outDoc.createElement("response");

		xmlResponse.setAttribute("id", Integer.toString(requestId));
		XMLElement xmlRoot= getElementByName(outDoc,"root");
		xmlRoot.appendChild(xmlResponse);
	}

	/**
	 * Same reuse-or-create pattern as setResponse but for the desc attribute, so calling both
	 * leaves id and desc on one response element.
	 */
	private void setDescription(XMLDocument outDoc, String description) {
		XMLElement xmlResponse = null;
		if ((xmlResponse = getElementByName(outDoc,"response")) == null)
			xmlResponse = (XMLElement) outDoc.createElement("response");

		xmlResponse.setAttribute("desc", description);
		XMLElement xmlRoot= getElementByName(outDoc,"root");
		xmlRoot.appendChild(xmlResponse);
	}

	/**
	 * Minimal reply: root plus a response element that carries only the request id.
	 */
	public void getResponse(XMLDocument outDoc,int requestId){
		buildPrefix(outDoc);  //set version and encoding of the document
		setResponse(outDoc,requestId);  //build "response" node under "root" node holding the requestId
	}

	/**
	 * Copies the result set into memory, column names from the metadata and every row as strings,
	 * then hands both to buildRowsetINIResponse with error code 0. Each column thus becomes a
	 * child element, named after the column, in every row element.
	 */
	public XMLDocument buildINIResponseFromRs(XMLDocument inDoc, ResultSet rs) throws PssException {
		int numColumns = 0;
		ResultSetMetaData md = null;
		ArrayList<String> columnNameArray = null;
		ArrayList<ArrayList<String>> valuesListArray = new ArrayList<ArrayList<String>>();

		try {
			md = rs.getMetaData();
			numColumns = md.getColumnCount();
			columnNameArray = new ArrayList<String>(numColumns);
			for(int i=1;i<=numColumns;i++){
				String columnName = md.getColumnName(i);
				columnNameArray.add(columnName);
			}

		} catch (Exception e) {
			// A metadata failure and a row-reading failure both become error 21017 with different
			// texts; the caught exception is not passed on in either case.
			throw new PssException(21017,"XmlBuilder.buildINIResponseFromRs","can't get meta data");
		}

		try {
			while(rs.next()){
				ArrayList<String> valueArray = new ArrayList<String>(numColumns);
				for(int i=1;i<=numColumns;i++){
					String value = rs.getString(i);
					// SQL NULL is stored as an empty string, so the row still gets an element for
					// that column, with empty text.
					if (value != null){
						valueArray.add(value);
					}
					else {
						valueArray.add("");
					}
				}
				valuesListArray.add(valueArray);
			}

		} catch (Exception e) {
			throw new PssException(21017,"XmlBuilder.buildINIResponseFromRs","result set error");
		}

		// All rows were read before this call, so a reading error throws before any XML exists.
		return buildRowsetINIResponse(inDoc,columnNameArray,valuesListArray,0);
	}

	/**
	 * Wraps one name/value pair as a single-row rowset. With noValues both lists stay empty, yet
	 * one row is still produced: buildRowsetINIResponse receives one empty value list and writes a
	 * row with rownum 0 and no children, and affected-rows reads 1.
	 */
	public XMLDocument buildINIResponse(XMLDocument inDoc, String valueNodeName, String valueNodeValue, int errorCode, boolean noValues){
		ArrayList<String> NodeNameArray = new ArrayList<String>(1);
		ArrayList<String> NodeValueArray = new ArrayList<String>(1);

		if (!noValues){
			NodeNameArray.add(valueNodeName);
			NodeValueArray.add(valueNodeValue);
		}

		return buildINIResponse(inDoc,NodeNameArray,NodeValueArray,errorCode);
	}

	/**
	 * Treats the given value list as the only row; it must hold at least as many entries as
	 * valueNodeName, or the lookup by index throws.
	 */
	public XMLDocument buildINIResponse(XMLDocument inDoc, List<String> valueNodeName, List<String> valueNodeValue, int errorCode){
		ArrayList<List<String>> listOfList = new ArrayList<List<String>>(1);
		listOfList.add(valueNodeValue);
		return buildRowsetINIResponse(inDoc,valueNodeName,listOfList,errorCode);
	}

	/**
	 * Builds a new standalone document, rowsets > rowset > row elements, followed inside the
	 * rowset by rowset-info and error/code. The rowset copies id, key and desc from the first
	 * request element of inDoc. Row j gets rownum j and filled false, and its i-th child is named
	 * valueNodeName.get(i) with the i-th value as text. Example: names [A,B] with rows
	 * [[1,2],[3,4]] give rows <A>1</A><B>2</B> and <A>3</A><B>4</B>, and affected-rows 2.
	 */
	public XMLDocument buildRowsetINIResponse(XMLDocument inDoc, List<String> valueNodeName, List<? extends List<String>> ListNodeValue, int errorCode){
		XMLDocument responseDoc = new XMLDocument();

		responseDoc.setVersion("1.0");
		responseDoc.setEncoding("UTF-8");

		// inDoc must contain a request element; otherwise the getAttribute calls below fail on
		// null.
		XMLElement inDocRequest = getElementByName(inDoc, "request");
		String id = inDocRequest.getAttribute("id");
		String key = inDocRequest.getAttribute("key");
		String desc = inDocRequest.getAttribute("desc");

		XMLElement xmlRowsets = (XMLElement) responseDoc.createElement("rowsets");
		XMLElement xmlRowset = (XMLElement) responseDoc.createElement("rowset");
		xmlRowset.setAttribute("id",id);
		xmlRowset.setAttribute("key",key);
		xmlRowset.setAttribute("desc",desc);
		int numRows = ListNodeValue.size();
		for (int j=0; j<numRows; j++){
			List<String> valueNodeValue = ListNodeValue.get(j);
			XMLElement xmlRow = (XMLElement) responseDoc.createElement("row");
			XMLElement xmlValue = null;
			for (int i=0; i<valueNodeName.size(); i++){
				// Element names come straight from the given names, such as result-set column
				// names, so each must be a legal XML name.
				xmlValue = (XMLElement) responseDoc.createElement(valueNodeName.get(i));
				// String.valueOf writes a null entry as the text "null"; rows from
				// buildINIResponseFromRs already have NULL replaced by empty strings.
				xmlValue.appendChild(responseDoc.createTextNode(String.valueOf(valueNodeValue.get(i))));
				xmlRow.appendChild(xmlValue);
			}

			xmlRow.setAttribute("rownum",Integer.toString(j));
			xmlRow.setAttribute("filled","false");
			xmlRowset.appendChild(xmlRow);

		}

     	// rowset-info is built after the loop so affected-rows can carry the final row count;
     	// more-rows is always false here.
     	XMLElement xmlRowSetInfo = (XMLElement) responseDoc.createElement("rowset-info");
     	XMLElement xmlRowAffectedRows = (XMLElement) responseDoc.createElement("affected-rows");
     	XMLElement xmlRowMoreRows = (XMLElement) responseDoc.createElement("more-rows");
		xmlRowAffectedRows.appendChild(responseDoc.createTextNode(Integer.toString(numRows)));
		xmlRowMoreRows.appendChild(responseDoc.createTextNode("false"));
		xmlRowSetInfo.appendChild(xmlRowAffectedRows);
		xmlRowSetInfo.appendChild(xmlRowMoreRows);

		XMLElement xmlError = (XMLElement) responseDoc.createElement("error");
		XMLElement xmlCode = (XMLElement) responseDoc.createElement("code");
		// The append order fixes the document order: the rows first, then rowset-info, then error.
		xmlRowsets.appendChild(xmlRowset);
		xmlRowset.appendChild(xmlRowSetInfo);
		xmlRowset.appendChild(xmlError);
		xmlError.appendChild(xmlCode);
		xmlCode.appendChild(responseDoc.createTextNode(String.valueOf(errorCode)));
		responseDoc.appendChild(xmlRowsets);
		return responseDoc;
	}

	/**
	 * Builds a standalone error document, rowsets > error with code and description and no rowset;
	 * a null description becomes empty text.
	 */
	public XMLDocument buildFlexErrorResponse(String errorCode, String description)  {
		XMLDocument responseDoc = new XMLDocument();

		responseDoc.setVersion("1.0");
		responseDoc.setEncoding("UTF-8");

		XMLElement xmlRowsets = (XMLElement) responseDoc.createElement("rowsets");
		XMLElement xmlError = (XMLElement) responseDoc.createElement("error");
		if (description == null) {
			description = "";
		}

		XMLElement xmlErrorCode = (XMLElement) responseDoc.createElement("code");
		xmlErrorCode.appendChild(responseDoc.createTextNode(errorCode));
		XMLElement xmlErrorDescription = (XMLElement) responseDoc.createElement("description");
		xmlErrorDescription.appendChild(responseDoc.createTextNode(description));

		xmlError.appendChild(xmlErrorCode);
		xmlError.appendChild(xmlErrorDescription);
		xmlRowsets.appendChild(xmlError);
		responseDoc.appendChild(xmlRowsets);
		return responseDoc;

	}

	/**
	 * Works on a JDOM document whose root has a rowset child. Returns false when there is no
	 * rowset or when affected-rows reads exactly "0"; the test is textual, so any other text
	 * counts as updated. rowset-info and affected-rows must exist whenever the rowset does.
	 */
	public boolean isUpdated(Document xmlDoc) {
		Element xmlRoot = xmlDoc.getRootElement();
		Element xmlRowset = xmlRoot.getChild("rowset");
		if(xmlRowset == null)
			return false;
		Element xmlRowsetInfo =xmlRowset.getChild("rowset-info");
		Element xmlAffectedRows = xmlRowsetInfo.getChild("affected-rows");
		if(xmlAffectedRows.getText().equalsIgnoreCase("0")){
			return false;
		}
		return true;
	}

	/**
	 * Reads CONNECTED from the first row only and returns true when it parses to a number above
	 * zero; a missing rowset or an empty row list gives false. Non-numeric text or a missing
	 * CONNECTED child throws straight out of this method.
	 */
	public boolean isConnected(Document xmlDoc) {
		Element xmlRoot = xmlDoc.getRootElement();
		Element xmlRowset = xmlRoot.getChild("rowset");
		List<Element> xmlRowList = null;
		if(xmlRowset != null)
			xmlRowList = XmlUtility.getChildren(xmlRowset,"row");
		Element xmlRow = null;
		int connected=0;
		if (xmlRowList != null && !xmlRowList.isEmpty())
		{
			xmlRow = xmlRowList.get(0);
			connected = Integer.parseInt(xmlRow.getChild("CONNECTED").getText());
			if(connected > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes rowsets > error > code into outDoc without buildPrefix, so outDoc must not already
	 * have a document element.
	 */
	public void getKeepAliveResponse(XMLDocument outDoc, int errorCode) {
		outDoc.setVersion("1.0");
		outDoc.setEncoding("UTF-8");
		XMLElement xmlRowsets = (XMLElement) outDoc.createElement("rowsets");
		XMLElement xmlError = (XMLElement) outDoc.createElement("error");
		XMLElement xmlCode = (XMLElement) outDoc.createElement("code");
		outDoc.appendChild(xmlRowsets);
		xmlRowsets.appendChild(xmlError);
		xmlError.appendChild(xmlCode);
		xmlCode.appendChild(outDoc.createTextNode(String.valueOf(errorCode)));

	}

	/**
	 * Stamps node_id and indicator_id on the first request element, or on the first response
	 * element when there is no request; one of the two must exist.
	 */
	public void addAttribute(XMLDocument xmlDoc, String nodeId, String indicatorId) {
		XMLElement xmlRequest = getElementByName(xmlDoc,"request");
		if (xmlRequest == null)
			xmlRequest = getElementByName(xmlDoc,"response");

		xmlRequest.setAttribute("node_id", nodeId);
		xmlRequest.setAttribute("indicator_id", indicatorId);
	}

	/**
	 * Looks only for a request element; without one the setAttribute call fails on null.
	 */
	public void addAttribute(XMLDocument xmlDoc, String nodeId) {
		XMLElement xmlRequest = getElementByName(xmlDoc,"request");
		xmlRequest.setAttribute("node_id", nodeId);
	}

	/**
	 * Creates an element named nodeName under xmlFather, with text only when nodeValue is not
	 * null, so a null value yields an empty element rather than none. The xmlSon parameter is only
	 * a local slot: assigning it does not change the caller's variable, which is why callers pass
	 * the same unused variable every time.
	 */
	private void setNode(XMLDocument outDoc, XMLElement xmlFather, XMLElement xmlSon, String nodeName, String nodeValue) {
		xmlSon = (XMLElement) outDoc.createElement(nodeName);
		if (nodeValue != null)
			xmlSon.appendChild(outDoc.createTextNode(nodeValue));
		xmlFather.appendChild(xmlSon);
	}

	/**
	 * Ignores the xmlNode argument and sets the attribute on the first element named nodeName
	 * anywhere in the document. It must therefore follow the setNode call that created that
	 * element, and the name must not already occur earlier in the document.
	 */
	private void setAttribute(XMLDocument outDoc, XMLElement xmlNode, String nodeName, String attributeName, String attributeValue) {
		xmlNode = getElementByName(outDoc,nodeName);
		xmlNode.setAttribute(attributeName, attributeValue);
	}

	/**
	 * Nests rows into one environment element, then technology and apptier elements. A new
	 * technology or apptier element starts only when its id differs from the previous row's, so
	 * rows must come ordered by technology and then apptier: (T1,A1), (T1,A2), (T2,A3) give T1
	 * holding A1 and A2, and T2 holding A3. The environment name comes from the first row and its
	 * id from element.environment_id.
	 */
	public void TechnologyStatus(XMLDocument outDoc,int requestId,ResultSet rs,Elements element)
	throws PssException {
		buildPrefix(outDoc);
		setResponse(outDoc,requestId);
		XMLElement xmlResponse = getElementByName(outDoc,"response");
		String currEnv 		= "";
		String prevTech 	= "";
		String currTech 	= "";
		String prevApp	 	= "";
		String currApp 		= "";
		XMLElement xmlEnv = null;
		XMLElement xmlTech = null;
		XMLElement xmlApp = null;

		try {
			// This next() already consumes the first row, which is why a do/while follows: the
			// first pass handles that row before next() is called again.
			if(rs == null || (rs!=null && rs.next())){
				do{
					// Runs on the first row, and again only if the name read there was empty,
					// creating the environment element that every technology goes under.
					if (currEnv.equals("")){
						currEnv = rs.getString(rs.findColumn("environment_name"));
						xmlEnv= (XMLElement) outDoc.createElement("environment");
						xmlEnv.setAttribute("id",element.environment_id);
						xmlEnv.setAttribute("name",currEnv);
						xmlResponse.appendChild(xmlEnv);
					}

					currTech = rs.getString(rs.findColumn("technology_id"));
					if (!currTech.equalsIgnoreCase(prevTech)){
						xmlTech= (XMLElement) outDoc.createElement("technology");
						xmlTech.setAttribute("id",currTech);
						xmlTech.setAttribute("name",rs.getString(rs.findColumn("technology_name")));
						xmlEnv.appendChild(xmlTech);
					}

					currApp = rs.getString(rs.findColumn("apptier_id"));
					// Compared with the previous row's apptier regardless of technology; a new
					// apptier goes under the current technology element.
					if (!currApp.equalsIgnoreCase(prevApp)){
						xmlApp= (XMLElement) outDoc.createElement("apptier");
						xmlApp.setAttribute("id",currApp);
						xmlApp.setAttribute("name",rs.getString(rs.findColumn("apptier_name")));
						xmlTech.appendChild(xmlApp);
					}
					prevTech = currTech;
					prevApp = currApp;
				}while(rs.next());
			}
			else
				throw new PssException(21012, "xmlbuilder.TechnologyStatus" , "No technologies were found");
		}
		catch(Exception e){
			// Every failure, including the no-technologies exception thrown just above, is wrapped
			// again here as 21012 with the first exception as its cause.
			throw new PssException(21012, "xmlbuilder.TechnologyStatus" ,e);
		}
	}

	/**
	 * For each result-set row, finds every JDOM row whose INSTANCE_ID text equals instance_id,
	 * ignoring case, and appends default_mail to that row's DEFAULT_MAIL child. It compares each
	 * result-set row with every document row; a matched row without DEFAULT_MAIL fails on null and
	 * is wrapped as 21012. Nothing happens when the rowset is missing or rs is null.
	 */
	public void addDefaultMail(Document xmlDoc, ResultSet rs)
	throws PssException {
		try {
			Element xmlRoot = xmlDoc.getRootElement();
			Element xmlRowset = xmlRoot.getChild("rowset");
			List<Element> xmlRowList = null;
			if(xmlRowset != null)
				xmlRowList = XmlUtility.getChildren(xmlRowset,"row");
			Element xmlRow = null;
			Element xmlMail = null;
			Element xmlInstance = null;
			String instanceId= null;
			String defaultMail = null;

			if (xmlRowList != null && rs!=null){
				while (rs.next()){
					instanceId = rs.getString(rs.findColumn("instance_id"));
					defaultMail = rs.getString(rs.findColumn("default_mail"));
					for (int i=0; i< xmlRowList.size(); i++){
						xmlRow = xmlRowList.get(i);
						xmlInstance = xmlRow.getChild("INSTANCE_ID");
						if (xmlInstance != null && xmlInstance.getText().equalsIgnoreCase(instanceId)){
							xmlMail = xmlRow.getChild("DEFAULT_MAIL");
							// addContent returns the same element, so the reassignment changes
							// nothing; a second match for one row appends more text to the same
							// element.
							xmlMail = xmlMail.addContent(defaultMail);
						}
					}
				}
			}
		}
		catch(Exception ex){
			throw new PssException(21012,"xmlbuilder.addDefaultMail",ex);
		}
	}

	/**
	 * Fills PRODUCT_CODE_STRING and INSTALLATION_CODE_STRING of every row from the codes; the code
	 * elements themselves stay unchanged.
	 */
	public void buildAgents(Document xmlDoc)
	throws PssException {
		try {
			Element xmlRoot = xmlDoc.getRootElement();
			Element xmlRowset = xmlRoot.getChild("rowset");
			List<Element> xmlRowList = null;
			if(xmlRowset != null)
				xmlRowList = XmlUtility.getChildren(xmlRowset,"row");
			Element xmlRow = null;

			if (xmlRowList != null)
				for (int i=0; i< xmlRowList.size(); i++){
					xmlRow = xmlRowList.get(i);
					// translate product and installation codes to their display strings
					translateCodeInXML(xmlRow, "PRODUCT_CODE", "PRODUCT_CODE_STRING");
					translateCodeInXML(xmlRow, "INSTALLATION_CODE", "INSTALLATION_CODE_STRING");
				}
		}
		catch(Exception ex){
			throw new PssException(21012,"xmlbuilder.buildAgents",ex);
		}
	}

	/**
	 * Same code translation as buildAgents, then marks each row's IN_EXCLUDE_LIST true or false by
	 * whether its INSTALLATION_CODE appears in the first of the three exclude sublists read from
	 * rs.
	 */
	public void buildAgentsInstallationtypes(Document xmlDoc, ResultSet rs)
	throws PssException {
		try {
			Element xmlRoot = xmlDoc.getRootElement();
			Element xmlRowset = xmlRoot.getChild("rowset");
			List<Element> xmlRowList = null;
			if(xmlRowset != null)
				xmlRowList = XmlUtility.getChildren(xmlRowset,"row");

			// Loaded before the rows are checked, so the first result-set row is consumed even
			// when the document has no rowset.
			Hashtable<String, String> excludeHT = loadExcludeListtoHashTab(rs, 0, 3);
			Element xmlRow = null;

			if (xmlRowList != null)
				for (int i=0; i< xmlRowList.size(); i++){
					xmlRow = xmlRowList.get(i);
					// translate product and installation codes to their display strings
					translateCodeInXML(xmlRow, "PRODUCT_CODE", "PRODUCT_CODE_STRING");
					translateCodeInXML(xmlRow, "INSTALLATION_CODE", "INSTALLATION_CODE_STRING");

					// The lookup uses the raw code text; the translation wrote its result into the
					// separate _STRING element.
					String installationCode = xmlRow.getChild("INSTALLATION_CODE").getText();
					Element xmlInExcludeList = xmlRow.getChild("IN_EXCLUDE_LIST");				//XMLElement for IN_EXCLUDE_LIST
					// A code counts as excluded only on an exact, case-sensitive match with a
					// trimmed entry of the list.
					if (excludeHT.get(installationCode) != null){
						xmlInExcludeList.addContent("true");
					}
					else {
						xmlInExcludeList.addContent("false");
					}
				}
		}
		catch(Exception ex){
			throw new PssException(21012,"xmlbuilder.buildAgentsInstallationtypes",ex);
		}
	}

	/**
	 * Translates the product code of each row, then marks IN_EXCLUDE_LIST by whether PRODUCT_CODE
	 * appears in the exclude list of rs.
	 */
	public void buildFocalPoints(Document xmlDoc, ResultSet rs)
	throws PssException {
		try {
			Element xmlRoot = xmlDoc.getRootElement();
			Element xmlRowset = xmlRoot.getChild("rowset");
			List<Element> xmlRowList = null;
			if(xmlRowset != null)
				xmlRowList = XmlUtility.getChildren(xmlRowset,"row");
			// With one expected token the whole EXCLUDE_LIST value is the list; if it contains the
			// sublist delimiter at all, GetStringTokens returns a single empty string and no row
			// is marked excluded.
			Hashtable<String, String> excludeHT = loadExcludeListtoHashTab(rs, 0, 1);
			Element xmlRow = null;

			if (xmlRowList != null)
				for (int i=0; i< xmlRowList.size(); i++){
					xmlRow = xmlRowList.get(i);
					translateCodeInXML(xmlRow, "PRODUCT_CODE", "PRODUCT_CODE_STRING");
					String prodectCode = xmlRow.getChild("PRODUCT_CODE").getText();
					Element xmlInExcludeList = xmlRow.getChild("IN_EXCLUDE_LIST");				//XMLElement for IN_EXCLUDE_LIST
					if (excludeHT.get(prodectCode) != null){
						xmlInExcludeList.addContent("true");
					}
					else {
						xmlInExcludeList.addContent("false");
					}
				}
		}
		catch(Exception ex){
			throw new PssException(21012,"xmlbuilder.buildFocalPoints",ex);
		}
	}

	/**
	 * Marks licenses as excluded by product and installation code together, after translating both
	 * codes.
	 */
	public void buildLicenses(Document xmlDoc, ResultSet rs)
	throws PssException {
		try {
			Element xmlRoot = xmlDoc.getRootElement();
			Element xmlRowset = xmlRoot.getChild("rowset");
			List<Element> xmlRowList = null;
			if(xmlRowset != null)
				xmlRowList = XmlUtility.getChildren(xmlRowset,"row");
			Hashtable<String, String> excludeHT = loadExcludeListtoHashTab(rs, 0, 1);
			Element xmlRow = null;

			if (xmlRowList != null)
				for (int i=0; i< xmlRowList.size(); i++){
					xmlRow = xmlRowList.get(i);
					// translate product and installation codes to their display strings
					translateCodeInXML(xmlRow, "PRODUCT_CODE", "PRODUCT_CODE_STRING");
					translateCodeInXML(xmlRow, "INSTALLATION_CODE", "INSTALLATION_CODE_STRING");

					String productCode 		= xmlRow.getChild("PRODUCT_CODE").getText();
					String installationCode = xmlRow.getChild("INSTALLATION_CODE").getText();
					// Exclude entries must use the same form: product P1 with installation I2 is
					// looked up as "P1||I2".
					String lookupKey = productCode + "||" + installationCode ; 					//key for hashtable lookup

					Element xmlInExcludeList = xmlRow.getChild("IN_EXCLUDE_LIST");				//XMLElement for IN_EXCLUDE_LIST
					if (excludeHT.get(lookupKey) != null){
						xmlInExcludeList.addContent("true");
					}
					else {
						xmlInExcludeList.addContent("false");
					}
				}
		}
		catch(Exception ex){
			throw new PssException(21012,"xmlbuilder.buildLicenses",ex);
		}
	}

	/**
	 * Splits a ';' separated exclude list into its values,
	 * removing leading and trailing blanks of each value.
	 *
	 * @param sList 	exclude list passed.
	 * @return String[] an array of exclude values, empty for a null or empty list.
	 */
	public String[] GetMaskList(String sList) {

		// A null or empty list yields an empty array, so callers get no entries rather than one
		// empty entry.
		if (sList == null || sList.equals("")) return new String[0]; //return empty array


		// StringTokenizer drops empty tokens, so "a;;b;" gives [a, b], while a token of blanks
		// survives and trims to an empty string: " a ; ;b" gives [a, "", b].
		StringTokenizer tok = new StringTokenizer(sList,";");
		// countTokens is taken before any token is read, so the array exactly fits the tokens the
		// loop returns.
		String[] list = new String[tok.countTokens()];
		int i=0;

		// Clean off extra blanks.
		while (tok.hasMoreTokens()) {
			list[i++] = tok.nextToken().trim();
		}

		return list;
	}

	/**
	 * This method returns a Hashtable with the values of the selected exclude list.
	 * The EXCLUDE_LIST column of the first row is split into numExpectedTokens lists
	 * and the list at relevantListIndex is loaded.
	 */
	public Hashtable<String, String> loadExcludeListtoHashTab(ResultSet rs, int relevantListIndex, int numExpectedTokens) throws PssException{
		try {
			// The table serves as a set: each entry maps to itself, and duplicate entries collapse
			// into one key.
			Hashtable<String, String> ht= new Hashtable<String, String>();
			// The result of next() is not checked, and only the first row is read; with no rows
			// the getString call below throws and is wrapped as 21012.
			rs.next();
			// A NULL column reaches GetStringTokens, which treats it as an empty string and
			// returns empty sublists.
			String exludeList = rs.getString(rs.findColumn("EXCLUDE_LIST"));
			String[] excludeLists = GetStringTokens(exludeList,excludeDelimiter, numExpectedTokens);
			// relevantListIndex must be below numExpectedTokens, or the array access throws and is
			// wrapped as 21012.
			String[] relevantExcludeList = GetMaskList(excludeLists[relevantListIndex]);
			for(int i=0; i<relevantExcludeList.length; i++)
				ht.put(relevantExcludeList[i], relevantExcludeList[i]);
			return ht;
		}
			catch(Exception ex){
				throw new PssException(21012,"xmlbuilder.loadExcludeListtoHashTab",ex);
		}
	}

	/**
	 * This method takes a delimited string and returns an array of strings.
	 * It verifies that indeed the list is valid by counting
	 * the number of delimiters of the list. If the list is not valid,
	 * it returns a list of empty strings.
	 *
	 * @param sList  				the list to be parsed
	 * @param delimiter  			the delimiter between the strings
	 * @param numberOfExpectedStrings  	number of required array elements in the output.
	 * @return String[] an array of strings in the list
	 */
	public static String[] GetStringTokens(String sList,String delimiter,int numberOfExpectedStrings){
		// The array always has numberOfExpectedStrings entries, so callers can read any expected
		// position without checking the length.
		String[] result = new String[numberOfExpectedStrings];
		int numExpectedDelimiters = numberOfExpectedStrings-1;
		// null is handled as an empty list.
		if (sList==null) {
			sList = "";
		}
		// counter starts at -1 because the loop also counts the final search that finds nothing,
		// so it ends equal to the number of delimiter occurrences. For "a#b" with "#": the first
		// search finds index 1 (counter 0), the second returns -1 (counter 1).
		int counter = -1;
		int index = 0;
		int tempIndex=0;

		// Find number of delimiters.
		while (index != -1)
		{
			index = sList.indexOf(delimiter, tempIndex);
			tempIndex = index+delimiter.length();
			counter++;
		}
		// Only non-empty lists with the wrong count are logged; an empty list passes silently.
		if (counter!=numExpectedDelimiters && sList.length()!=0) {
			rLogger.log(LogServices.INFO,"3580069",new Object[]{"The list is not valid: "+sList});
		}

		// Checks validity of the list and puts the result.
		if ((counter == 0 && numExpectedDelimiters!=0) || (counter!=numExpectedDelimiters)) {
			// If no delimiters or wrong amount of delimiters - empty list
			for(int i=0;i<numberOfExpectedStrings;i++){
				result[i] = "";
			}
		} else {
			int beg=0;
			int end=0;
			// Each pass takes the text up to the next delimiter and then skips the whole
			// delimiter: "x#y#z" with "#" and three expected strings gives x, y and z, the last
			// one from the remainder.
			for(int i=0;i<numExpectedDelimiters;i++){
				end = sList.indexOf(delimiter,beg);
				result[i] = sList.substring(beg,end);
				beg = end+delimiter.length();
			}
			// The last string is everything after the final delimiter, and is empty when the list
			// ends with one.
			result[numExpectedDelimiters] = sList.substring(beg,sList.length());
		}

		return result;
	}

	/**
	 * Builds a rowset holding the server and instance exclude lists
	 * as the values of SERVER_EXCLUDE_LIST and INSTANCE_EXCLUDE_LIST.
	 */
	public XMLDocument buildAgentsServerInstance(XMLDocument inDoc, ResultSet rs)
	throws PssException {
		// Builds one row with two columns holding the server and instance sublists as raw strings;
		// they are not split further by ';' here.
		ArrayList<String> columnNameArray = new ArrayList<String>();
		ArrayList<List<String>> valuesListArray = new ArrayList<List<String>>();
		ArrayList<String> rowsArray = new ArrayList<String>();

		columnNameArray.add("SERVER_EXCLUDE_LIST");
		columnNameArray.add("INSTANCE_EXCLUDE_LIST");

		String excludeList;

		try {
			// Only the first row is read and next() is not checked; a missing row surfaces as the
			// SQLException caught below.
			rs.next();
			excludeList = rs.getString(rs.findColumn("EXCLUDE_LIST"));
		}
		catch(SQLException s){
			throw new PssException(21077,"XmlBuilder.buildAgentsServerInstance", "get EXCLUDE_LIST");
		}

		// Index 0 is the sublist that buildAgentsInstallationtypes reads; indexes 1 and 2 are
		// taken here. A list with the wrong delimiter count gives two empty strings.
		String[] excludeLists = GetStringTokens(excludeList,excludeDelimiter,3);

		rowsArray.add(excludeLists[1]);
		rowsArray.add(excludeLists[2]);
		valuesListArray.add(rowsArray);

		// inDoc supplies the request id, key and desc copied onto the rowset.
		return buildRowsetINIResponse(inDoc,columnNameArray,valuesListArray,0);
	}

	/**
	 * This function sets the content of fieldCodeString to the UI string constant
	 * corresponding to the code value held in fieldCode.
	 * @param xmlRow row element
	 * @param fieldCode - node name of the code
	 * @param fieldCodeString - node name of the code name (as string)
	 */
	public void translateCodeInXML( Element xmlRow, String fieldCode, String fieldCodeString)
	throws PssException{
		try {
			// Both child elements must exist in the row; a missing one fails on null and is
			// wrapped as 21012.
			Element xmlCodeStr = xmlRow.getChild(fieldCodeString);                          //element receiving the translated string
			String code = xmlRow.getChild(fieldCode).getText(); 							//content of the code field to translate
			UiMessageConstants uim = FocalController.getUiMessageConstants(); 	//get reference to UI message resource bundle
			String translatedCodeString = uim.getConstant(code); 							//get string (constant) corresponding to code value
			// The translated text is appended, so calling this twice on the same row doubles the
			// content.
			xmlCodeStr.addContent(translatedCodeString); 									//add the string to the field's content
		}
		catch(Exception ex){
			throw new PssException(21012,"xmlbuilder.translateCodeInXML",ex);
		}
	}

	/** Build xml i3status response, with all the metric values received from logic
	 *
	 * @param outDoc		: xml document to be built
	 * @param rs 			:client responce set
	 * @param requestId 	:request to be processed
	 * @param isSitemap 	:true to add the alerts under the existing request node
	 * @throws PssException
	 */
	public void i3Status(XMLDocument outDoc,ResultSet rs,int requestId, boolean isSitemap)
	throws PssException{

		// Only these four indicator ids are mapped to element names; the ALERT text of each row
		// becomes the content of that element.
		final int FocalPoints_Metric 	= 20901;
		final int Agents_Metric 		= 20902;
		final int Processes_Metric 	= 20903;
		final int Licenses_Metric 	= 20904;

		buildPrefix(outDoc);
		XMLElement xmlRequest = null;
		XMLElement xmlResponse = null;
		XMLElement xmlGroup = null;
		XMLElement xmlIndicator = null;
		XMLElement xmlError = null;
		XMLElement xmlErrorCode = null;
		XMLElement xmlErrorDesc = null;
		//if 'isSitemap' build the alerts node inside the existing <request> node,
		//else build a <responses> block from scratch
		xmlGroup = (XMLElement) outDoc.createElement("i3-global-alerts");
		// In sitemap mode the document must already contain a request element; otherwise a
		// responses element (plural) with the request id goes under root, which buildPrefix has
		// just ensured.
		if(isSitemap){
			xmlRequest =  getElementByName(outDoc,"request");
			xmlRequest.appendChild(xmlGroup);
		}
		else
		{
			XMLElement xmlRoot= getElementByName(outDoc,"root");
			xmlResponse = (XMLElement) outDoc.createElement("responses");
			xmlResponse.setAttribute("id", Integer.toString(requestId));
			xmlRoot.appendChild(xmlResponse);
			xmlResponse.appendChild(xmlGroup);
		}

		int indicatorID = 0;
		String metricName= null;
		String metricAlert=null;
		boolean isEmpty = true;
		try {
			if(rs != null){
				while (rs.next()){
					isEmpty = false;
					indicatorID = rs.getInt(rs.findColumn("INDICATOR_ID"));
					metricAlert = rs.getString(rs.findColumn("ALERT"));
					switch(indicatorID){
						case FocalPoints_Metric:{
							metricName = "focals";
							break;
						}
						case Agents_Metric:{
							metricName = "agents";
							break;
						}
						case Processes_Metric:{
							metricName ="processes";
							break;
						}
						case Licenses_Metric:{
							metricName ="licenses";
							break;
						}
					}
					// A NULL ALERT value gives an empty metric element.
					setNode(outDoc,xmlGroup,xmlIndicator,metricName,metricAlert);
				}
			}
			// The error element comes after the metric elements and is added even when rs is null.
			xmlError = (XMLElement) outDoc.createElement("error");
			xmlGroup.appendChild(xmlError);

			// No rows, or a null rs, gives code 2133 with a description and leaves xmlBuildStatus
			// unchanged; any row gives code 0 and sets the status.
			if(isEmpty){
				setNode(outDoc, xmlError, xmlErrorCode, "code", "2133" );
				setNode(outDoc, xmlError, xmlErrorDesc, "description", "Alerts FocalPoint error - ResultSet returned empty" );
			}
			else{
				//create an error element with error code 0
				setNode(outDoc, xmlError, xmlErrorCode, "code", "0" );
				xmlBuildStatus = true;
			}
		}
		catch(Exception e){
			throw new PssException(21012,"xmlbuilder.i3Status" ,e);

		}
	}

	/** return the event viewer document node tree to the responder
	 *
	 * @param outDoc		: xml document to be built
	 * @param requestId 	: request to be processed
	 * @param rs 			:client responce set
	 * @param element 		: request parameters
	 * @throws PssException
	 */
	public void EventViewer(XMLDocument outDoc,int requestId,ResultSet rs,Elements element)
	throws PssException {
		buildPrefix(outDoc);
		setResponse(outDoc,requestId);
		XMLElement xmlResponse = getElementByName(outDoc,"response");

		boolean gotTitles = false;
		boolean limitSamples = false;
		int counter = 0;

		xmlResponse.setAttribute("timestamp",element.timestamp);
		// In samples mode the row loop stops after element.total_items rows; in any other mode
		// every row is written.
		if (element.display_type.equalsIgnoreCase("samples")){
			limitSamples = true;
		}

		try {
			XMLElement xmlTable = (XMLElement) outDoc.createElement("table");
			xmlResponse.appendChild(xmlTable);
			if(rs != null){
				while(rs.next()){
					// Column titles and attributes come from the first row only, so an empty
					// result leaves the table without them.
					if (!gotTitles){
						xmlTable.setAttribute("columns",ALERT_TITLE + SEPARATOR + DATE_TITLE + SEPARATOR + METRIC_TITLE + SEPARATOR + INSTANCE_TITLE + SEPARATOR + VALUE_TITLE + SEPARATOR + UNIT_TITLE);
						xmlTable.setAttribute("col_attrs",IMAGE_TABLE_COL+","+DATE_TABLE_COL+","+TEXT_TABLE_COL+","+TEXT_TABLE_COL+","+TEXT_TABLE_COL+","+NUMBER_TABLE_COL+","+TEXT_TABLE_COL);
						gotTitles = true;
					}
					XMLElement xmlRow = (XMLElement) outDoc.createElement("row");
					int alertStatus = rs.getInt(rs.findColumn("alert"));
					int displayType = rs.getInt(rs.findColumn("display_type"));

					//alert level 2 of an important metric is shown as alert level 3
					if(alertStatus==Metric.RED_ALERT && displayType==Metric.IMPORTANT_DISPLAY){
						alertStatus=3;
					}
					String serverMachineName 	= rs.getString(rs.findColumn("server_machine_name"));
					String instanceName 		= rs.getString(rs.findColumn("instance_name"));
					String serverAndInstanceName = null;
					// The instance cell shows one name when machine and instance match ignoring
					// case, else "machine(instance)": server srv1 with instance db1 gives
					// "srv1(db1)". The separator is appended here already, so the value cell
					// follows it directly.
					if (serverMachineName.equalsIgnoreCase(instanceName)){
						serverAndInstanceName = instanceName + SEPARATOR;
					}
					else{
						serverAndInstanceName = serverMachineName + "(" + instanceName +")" + SEPARATOR;
					}

					//check if UDF scenario by testing if processed group is UDF
					if ( rs.getString(rs.findColumn("group_id")).equals(Integer.toString(UDF_GROUP))){
						xmlRow.setAttribute("value",alertStatus + SEPARATOR
								+ Long.toString(rs.getTimestamp(rs.findColumn("sampling_date")).getTime()) + SEPARATOR
								+ rs.getString(rs.findColumn("indicator_name")) + SEPARATOR
								+ serverAndInstanceName
								+ rs.getString(rs.findColumn("value")) + SEPARATOR
								+ rs.getString(rs.findColumn("metric_units_text_id")));

					}
					else{ // Not UDF
						xmlRow.setAttribute("value",alertStatus + SEPARATOR
								+ Long.toString(rs.getTimestamp(rs.findColumn("sampling_date")).getTime()) + SEPARATOR
								+ METRIC_PREFIX + rs.getString(rs.findColumn("indicator_id")) + METRIC_SUFFIX + SEPARATOR
								+ serverAndInstanceName
								+ rs.getString(rs.findColumn("value")) + SEPARATOR
								+ rs.getString(rs.findColumn("metric_units_text_id")));
					}
					xmlTable.appendChild(xmlRow);
					counter++;
					// total_items is parsed on every row; a non-numeric value throws and is
					// wrapped as 21012, but only in samples mode.
					if (limitSamples && counter >= Integer.parseInt(element.total_items)){
						break;
					}
				}
			}
			// An empty or null result marks the response with the no-values status instead of
			// failing.
			if (counter == 0)
				xmlResponse.setAttribute("status",NO_VALUES_FOUND);
		}
		catch(Exception e){
			throw new PssException(21012,"xmlbuilder.EventViewer" ,e);
		}
	}

	/**initKm
	 * builds an indicator node for each result set row; all columns but the
	 * indicator id become child nodes of the indicator.
	 * @param outDoc		: xml document to be built
	 * @param requestId 	: request to be processed
	 * @param rs 			:client responce set
	 * @param node_id 		: node id set on the response
	 */
	public void initKm(XMLDocument outDoc,int requestId, ResultSet rs, String node_id)
	throws PssException {
		buildPrefix(outDoc);
		setResponse(outDoc,requestId);
		XMLElement xmlResponse = getElementByName(outDoc,"response");
		XMLElement xmlIndicator = null;
		XMLElement xmlAttribute = null;
		xmlResponse.setAttribute("node_id", node_id);

		int numOfIndicators = 0;
		// The same top_n text from Util.topN is added to every indicator.
		String top_n = String.valueOf(Util.topN);

		try {
			if(rs != null){
				while (rs.next()){
					xmlIndicator = (XMLElement) outDoc.createElement("indicator");
					// indicator_id becomes the id attribute, and the column loop below skips it so
					// it does not also appear as a child.
					xmlIndicator.setAttribute("id",(rs.getString(rs.findColumn("indicator_id"))));
					xmlResponse.appendChild(xmlIndicator);
					//loop over all the indicator's attribute
					for (int j= 1; j<= rs.getMetaData().getColumnCount();j++){
						//The "id" was used as a XML attribute only.
						if (!rs.getMetaData().getColumnName(j).equalsIgnoreCase("indicator_id")){
							//All the other attributes of <indicator> node covert to XML node
							xmlAttribute = (XMLElement) outDoc.createElement(EnhancedString.lower(rs.getMetaData().getColumnName(j)));
							if (rs.getString(j) != null){
								xmlAttribute.appendChild(outDoc.createTextNode(rs.getString(j)));
								xmlIndicator.appendChild(xmlAttribute);
							}
						}
					}
					// top_n is added after the column children, so it is always the last child of
					// an indicator.
					setNode(outDoc,xmlIndicator,xmlAttribute,"top_n",top_n);
					numOfIndicators++;
				}
			}
			// count is the number of rows written; zero rows still counts as a successful build.
			xmlResponse.setAttribute("count",Integer.toString(numOfIndicators));
			xmlBuildStatus = true;
		}
		catch(Exception e){
			throw new PssException(21012,"xmlbuilder.initKm" ,e);
		}
	}

	/**
	 * Builds request id 109 as a literal string, with the program text placed between the tags
	 * exactly as given.
	 */
	public static String getRunProgramRequest(String program) {
		String req = "<root><request id=\"109\"><program>" + program + "</program></request></root>";

		return req;
	}

	public void sampleEntered(XMLDocument outDoc,int responseId,String description,String installation_id) throws PssException {
		buildPrefix(outDoc);
		setResponse(outDoc,responseId);
		// setDescription finds the response that setResponse just created, so id, desc and
		// installation_id all end up on one element.
		setDescription(outDoc,description);
		XMLElement xmlResponse = getElementByName(outDoc,"response");
		xmlResponse.setAttribute("installation_id",installation_id);
	}

	/**
	 * build xml tree of the METRIC TAB: a group node per group holding its indicator nodes.
	 * For the metric tab request the sampling details are added to the response as well.
	 */
	public void MetricTab(XMLDocument outDoc, ResultSet rs, int requestId)
	throws PssException {
		buildPrefix(outDoc);
		setResponse(outDoc,requestId);
		XMLElement xmlGroup = null;
		XMLElement xmlIndicator = null;
		XMLElement xmlField = null;

		int currentGroup = 0;
		// prevGroup starts at 0, so the first row opens a group for any non-zero group id.
		int prevGroup = 0;
		String currentInd = "";

		XMLElement xmlResponse = getElementByName(outDoc,"response");
		boolean isEmpty = true;
		String sample_using= null;

		try {
			if(rs != null){
				while(rs.next())
				{
					isEmpty = false;
					currentGroup = rs.getInt(rs.findColumn("group_id"));
					//if a different group occures, then add it
					if (currentGroup != prevGroup) {
						xmlGroup = (XMLElement) outDoc.createElement("group");
						xmlResponse.appendChild(xmlGroup);
						xmlGroup.setAttribute("id",Integer.toString(currentGroup));
						xmlGroup.setAttribute("name",GROUP_PREFIX+Integer.toString(currentGroup));
					}
					currentInd = rs.getString(rs.findColumn("indicator_id"));
					// A row with no indicator adds nothing to its group, so a group can stay
					// empty.
					if (currentInd != null) {
						xmlIndicator= (XMLElement) outDoc.createElement("indicator");
						xmlGroup.appendChild(xmlIndicator);
						xmlIndicator.setAttribute("id",currentInd);
						//check if UDF scenario by testing if processed group is UDF
						if ( currentGroup == UDF_GROUP){
							//UDF indicators use their own name
							xmlIndicator.setAttribute("name", rs.getString(rs.findColumn("indicator_name")));
						}
						else{
							xmlIndicator.setAttribute("name", METRIC_PREFIX + currentInd + METRIC_SUFFIX);
						}
						xmlIndicator.setAttribute("explanation", rs.getString(rs.findColumn("explanation")));
						xmlIndicator.setAttribute("indicator_type", rs.getString(rs.findColumn("indicator_type")));
						xmlIndicator.setAttribute("is_list", rs.getString(rs.findColumn("is_list")));
					}
					prevGroup = currentGroup;

					//for request 1101 add the sampling fields, program details for UDF indicators only
					if (requestId == 1101){
						// indicator_type must not be NULL here, or the comparison fails and is
						// wrapped as 21012.
						if(rs.getString(rs.findColumn("indicator_type")).equalsIgnoreCase("UDF_REGULAR")){
							sample_using="program";
						}
						else{
							sample_using="none";
						}
						setNode(outDoc,xmlResponse,xmlField,"sample_using",sample_using);
						if (sample_using.equalsIgnoreCase("program")){
							setNode(outDoc,xmlResponse,xmlField,"data_source",rs.getString(rs.findColumn("data_source")));
							setNode(outDoc,xmlResponse,xmlField,"program",rs.getString(rs.findColumn("program")));
							setNode(outDoc,xmlResponse,xmlField,"is_list",rs.getString(rs.findColumn("is_list")));
							setNode(outDoc,xmlResponse,xmlField,"reversed_threshold",rs.getString(rs.findColumn("reversed_threshold")));
						}
					}
				}
			}
			// An empty result is an error here because the screen needs data; the exception thrown
			// is caught just below and wrapped again.
			if(isEmpty){
				//there should be some data to return in the UI screens!
				throw new PssException(21012,"xmlbuilder.MetricTab" , "Internal error - ResultSet returned empty");
			}
			xmlBuildStatus=true;
		}
		catch(Exception e){
			throw new PssException(21012,"xmlbuilder.MetricTab" ,e);
		}
	}

	/**
	 * build xml tree of the SAMPLE TAB from the first result set row
	 */
	public void SampleTab(XMLDocument outDoc,  ResultSet rs, int requestId)
	throws PssException {
		buildPrefix(outDoc);
		setResponse(outDoc,requestId);
		XMLElement xmlResponse = getElementByName(outDoc,"response");
		XMLElement xmlFields = null;
		XMLElement xmlField = null;
		boolean isEmpty = true;

		try{
			// Only the first row is used; any further rows are ignored.
			if(rs != null && rs.next()){
				isEmpty = false;
				//Add <fields> node
				xmlFields = (XMLElement) outDoc.createElement("fields");
				xmlResponse.appendChild(xmlFields);
				setNode(outDoc,xmlFields,xmlField,"is_enabled",rs.getString(rs.findColumn("is_enabled")));
				setNode(outDoc,xmlFields,xmlField,"ignore_planned_downtime",rs.getString(rs.findColumn("ignore_planned_downtime")));
				setNode(outDoc,xmlFields,xmlField,"timing_base",rs.getString(rs.findColumn("timing_base")));
				setNode(outDoc,xmlFields,xmlField,"sample_rate",rs.getString(rs.findColumn("sampling_rate")));
				// setAttribute finds the first sample_rate element in the whole document, which is
				// the one just added as long as the document had none before.
				setAttribute(outDoc, xmlField, "sample_rate", "enabled", rs.getString(rs.findColumn("enable_sampling_rate")));
				// Units are fixed to minutes for both the rate and the period.
				setAttribute(outDoc, xmlField, "sample_rate", "units", "minutes");
				setNode(outDoc,xmlFields,xmlField,"sample_period",rs.getString(rs.findColumn("sampling_period")));
				setAttribute(outDoc, xmlField, "sample_period", "enabled", rs.getString(rs.findColumn("enable_sampling_period")));
				setAttribute(outDoc, xmlField, "sample_period", "units", "minutes");
			}
			// Unlike ThresholdTab, this method leaves xmlBuildStatus unchanged on success.
			if(isEmpty){
				//there should be some data to return in the UI screens! Else an exception!
				throw new PssException(21012,"xmlbuilder.SampleTab" , "Internal error - ResultSet returned empty");
			}
		}
		catch(Exception e){
			throw new PssException(21012,"xmlbuilder.SampleTab" ,e);
		}
	}

	/**
	 * build xml tree of the THRESHOLD TAB from the first result set row
	 */
	public void ThresholdTab(XMLDocument outDoc, ResultSet rs, int requestId)
	throws PssException {
		buildPrefix(outDoc);
		setResponse(outDoc, requestId);
		XMLElement xmlResponse = getElementByName(outDoc, "response");
		XMLElement xmlFields = null;
		XMLElement xmlField = null;
		String is_important = "N";
		boolean isEmpty = true;
		try {
			if(rs != null && rs.next()){
				isEmpty = false;
				xmlFields = (XMLElement) outDoc.createElement("fields");
				xmlResponse.appendChild(xmlFields);
				// display_type "2" maps to is_important Y; any other value keeps N.
				if (rs.getString(rs.findColumn("display_type")).equals("2")) {
					is_important = "Y";
				}
				setNode(outDoc, xmlFields, xmlField, "is_important", is_important);
				// Warning and severe thresholds share enable_thresholds, the units id and the
				// "min,max" range, so min 0 and max 100 give "0,100".
				setNode(outDoc, xmlFields, xmlField, "warning_threshold", rs.getString(rs.findColumn("warning_threshold")));
				setAttribute(outDoc, xmlField, "warning_threshold", "enabled", rs.getString(rs.findColumn("enable_thresholds")));
				setAttribute(outDoc, xmlField, "warning_threshold", "units", rs.getString(rs.findColumn("metric_units_text_id")));
				setAttribute(outDoc, xmlField, "warning_threshold", "range", rs.getString(rs.findColumn("min_threshold")) + "," + rs.getString(rs.findColumn("max_threshold")));
				setNode(outDoc, xmlFields, xmlField, "severe_threshold", rs.getString(rs.findColumn("critical_threshold")));
				setAttribute(outDoc, xmlField, "severe_threshold", "enabled", rs.getString(rs.findColumn("enable_thresholds")));
				setAttribute(outDoc, xmlField, "severe_threshold", "units", rs.getString(rs.findColumn("metric_units_text_id")));
				setAttribute(outDoc, xmlField, "severe_threshold", "range", rs.getString(rs.findColumn("min_threshold")) + "," + rs.getString(rs.findColumn("max_threshold")));
				setNode(outDoc, xmlFields, xmlField, "include_list", rs.getString(rs.findColumn("include_list")));
				setAttribute(outDoc, xmlField, "include_list", "enabled", rs.getString(rs.findColumn("enable_filtering_lists")));
				setNode(outDoc, xmlFields, xmlField, "exclude_list", rs.getString(rs.findColumn("exclude_list")));
				setAttribute(outDoc, xmlField, "exclude_list", "enabled", rs.getString(rs.findColumn("enable_filtering_lists")));
				// min_value_to_sample is parsed as an integer; zero or less becomes empty text,
				// and a NULL or non-numeric value throws and is wrapped as 21012.
				String min_value = rs.getString(rs.findColumn("min_value_to_sample"));
				if ((Integer.valueOf(min_value)).intValue() <= 0) {
					min_value = "";
				}
				setNode(outDoc, xmlFields, xmlField, "min_value_to_sample", min_value);
				setAttribute(outDoc, xmlField, "min_value_to_sample", "enabled", rs.getString(rs.findColumn("enable_min_value")));
				setAttribute(outDoc, xmlField, "min_value_to_sample", "units", rs.getString(rs.findColumn("min_value_text_id")));
			}
			if(isEmpty){
				throw new PssException(21012,"xmlbuilder.ThresholdTab" , "Internal error - ResultSet returned empty");
			}
			xmlBuildStatus = true;
		}
		catch(Exception e){
			throw new PssException(21012,"xmlbuilder.ThresholdTab" , e);
		}
	}

	/**
	 * build xml tree of the THRESHOLD TAB of a parent indicator:
	 * the first row holds the parent fields, every further row is a son metric of the table.
	 */
	public void ThresholdTabParent(XMLDocument outDoc, ResultSet rs, int requestId)
	throws PssException {
		buildPrefix(outDoc);
		setResponse(outDoc,requestId);
		XMLElement xmlResponse = getElementByName(outDoc, "response");
		XMLElement xmlFields = null;
		XMLElement xmlField = null;
		XMLElement xmlParent = null;
		XMLElement xmlRow = null;
		String is_important = "N";
		boolean isEmpty = true;
		boolean isParent = true;

		try {
			// fields and parent_metric_table with its six column titles are built before any row
			// is read, so they exist even on the empty-result path.
			xmlFields = (XMLElement) outDoc.createElement("fields");
			xmlResponse.appendChild(xmlFields);
			xmlParent = (XMLElement) outDoc.createElement("parent_metric_table");
			xmlFields.appendChild(xmlParent);
			xmlParent.setAttribute("columns", ENABLED_TITLE + SEPARATOR + METRIC_TITLE + SEPARATOR + WARNING_TITLE + SEPARATOR + UNIT_TITLE + SEPARATOR + CRITICAL_TITLE + SEPARATOR + UNIT_TITLE );
			if(rs != null){
				while (rs.next()){
					// Only the first row supplies the parent fields; isParent flips after it, so
					// every later row is written as a son.
					if (isParent) {
						isEmpty = false;
						// Same is_important rule as ThresholdTab: only display_type "2" gives Y.
						if (rs.getString(rs.findColumn("display_type")).equals("2")) {
							is_important = "Y";
						}
						setNode(outDoc, xmlFields, xmlField, "is_important", is_important);
						setNode(outDoc, xmlFields, xmlField, "include_list", rs.getString(rs.findColumn("include_list")));
						setAttribute(outDoc, xmlField, "include_list", "enabled", rs.getString(rs.findColumn("enable_filtering_lists")));
						setNode(outDoc, xmlFields, xmlField, "exclude_list", rs.getString(rs.findColumn("exclude_list")));
						setAttribute(outDoc, xmlField, "exclude_list", "enabled", rs.getString(rs.findColumn("enable_filtering_lists")));
						String min_value = rs.getString(rs.findColumn("min_value_to_sample"));
						// Same rule as ThresholdTab: zero or less is shown as empty, and
						// non-numeric text throws.
						if ((Integer.valueOf(min_value)).intValue() <= 0) {
							min_value = "";
						}
						setNode(outDoc, xmlFields, xmlField, "min_value_to_sample", min_value);
						setAttribute(outDoc, xmlField, "min_value_to_sample", "enabled", rs.getString(rs.findColumn("enable_min_value")));
						setAttribute(outDoc, xmlField, "min_value_to_sample", "units", rs.getString(rs.findColumn("min_value_text_id")));
						isParent = false;
					}
					else {
						xmlRow = (XMLElement) outDoc.createElement("row");
						xmlRow.setAttribute("id", rs.getString(rs.findColumn("indicator_id")));
						// A son row's cells follow the column titles: enabled, metric text id,
						// warning, units, critical, units. An enabled flag e, indicator 7, warning
						// 80, critical 90 and units id u give "e^|^~470^|^80^|^u^|^90^|^u".
						xmlRow.setAttribute("value", rs.getString(rs.findColumn("is_enabled")) + SEPARATOR + METRIC_PREFIX + rs.getString(rs.findColumn("indicator_id")) + METRIC_SUFFIX + SEPARATOR + rs.getString(rs.findColumn("warning_threshold")) + SEPARATOR +
								rs.getString(rs.findColumn("metric_units_text_id")) + SEPARATOR + rs.getString(rs.findColumn("critical_threshold")) + SEPARATOR +
								rs.getString(rs.findColumn("metric_units_text_id")));
						xmlRow.setAttribute("range", rs.getString(rs.findColumn("min_threshold")) + "," + rs.getString(rs.findColumn("max_threshold")));
						xmlParent.appendChild(xmlRow);
					}
				}
			}
			// This method leaves xmlBuildStatus unchanged on success.
			if(isEmpty){
				throw new PssException(21012,"xmlbuilder.ThresholdTabParent" , "Internal error - ResultSet returned empty");
			}
		}
		catch(Exception e){
			throw new PssException(21012,"xmlbuilder.ThresholdTabParent" , e);
		}
	}

	/**
	 * build xml tree of the ACTION TAB, a node per action according to its type
	 */
	public void ActionTab(XMLDocument outDoc, ResultSet rs, int requestId) throws PssException {
		buildPrefix(outDoc);
		setResponse(outDoc,requestId);
		XMLElement xmlResponse = getElementByName(outDoc,"response");
		XMLElement xmlFields = null;
		XMLElement xmlField = null;
		XMLElement xmlAction = null;
		String actionType = null;

		try {
			// fields is added before reading, so an empty or null result yields an empty fields
			// element and no error.
			xmlFields = (XMLElement) outDoc.createElement("fields");
			xmlResponse.appendChild(xmlFields);

			if(rs != null){
				while(rs.next()){
					// A NULL action_type fails on the comparison and is wrapped as 21012; a type
					// not listed below adds nothing.
					actionType = rs.getString(rs.findColumn("action_type"));
					//Case 1: action type = MAIL
					if (actionType.equalsIgnoreCase("MAIL")){
						xmlField = (XMLElement) outDoc.createElement("mail");
						xmlFields.appendChild(xmlField);
						setNode(outDoc,xmlField,xmlAction,"status",rs.getString(rs.findColumn("alert_status")));
						String lasting = rs.getString(rs.findColumn("lasting"));
						// Only MAIL actions normalise lasting: zero or less becomes empty text,
						// and a non-numeric value throws.
						if ((Integer.valueOf(lasting)).intValue() <= 0){
							lasting = "";
						}
						setNode(outDoc,xmlField,xmlAction,"lasting",lasting);
						setNode(outDoc,xmlField,xmlAction,"to",rs.getString(rs.findColumn("parameters")));
						setNode(outDoc,xmlField,xmlAction,"message",rs.getString(rs.findColumn("text")));
					}
					else if (actionType.equalsIgnoreCase("MSGBOX")) {
						xmlField = (XMLElement) outDoc.createElement("messagebox");
						xmlFields.appendChild(xmlField);
						setNode(outDoc,xmlField,xmlAction,"status",rs.getString(rs.findColumn("alert_status")));
						setNode(outDoc, xmlField, xmlAction, "lasting", rs.getString(rs.findColumn("lasting")));
						setNode(outDoc, xmlField, xmlAction, "message", rs.getString(rs.findColumn("text")));
					}
					else if (actionType.equalsIgnoreCase("PF_PROGRAM")) {
						xmlField = (XMLElement) outDoc.createElement("program");
						xmlFields.appendChild(xmlField);
						setNode(outDoc,xmlField,xmlAction,"status",rs.getString(rs.findColumn("alert_status")));
						setNode(outDoc,xmlField,xmlAction,"lasting",rs.getString(rs.findColumn("lasting")));
						setNode(outDoc,xmlField,xmlAction,"path",rs.getString(rs.findColumn("text")));
						setNode(outDoc,xmlField,xmlAction,"run_location","FOCAL");
					}
					else if (actionType.equalsIgnoreCase("PP_PROGRAM")) {
						xmlField = (XMLElement) outDoc.createElement("program");
						xmlFields.appendChild(xmlField);
						setNode(outDoc,xmlField,xmlAction,"status",rs.getString(rs.findColumn("alert_status")));
						setNode(outDoc,xmlField,xmlAction,"lasting",rs.getString(rs.findColumn("lasting")));
						setNode(outDoc,xmlField,xmlAction,"path",rs.getString(rs.findColumn("text")));
						setNode(outDoc,xmlField,xmlAction,"run_location","INSTANCE");
					}
					else if (actionType.equalsIgnoreCase("SNMP")) {
						xmlField = (XMLElement) outDoc.createElement("snmp");
						xmlFields.appendChild(xmlField);
						setNode(outDoc,xmlField,xmlAction,"status",rs.getString(rs.findColumn("alert_status")));
						setNode(outDoc,xmlField,xmlAction,"lasting",rs.getString(rs.findColumn("lasting")));
					}
				}
			}
		}
		catch(Exception e){
			throw new PssException(21012,"xmlbuilder.ActionTab" ,e);
		}
	}

/**
 * create the PF GUI table of indicator samples.
 * Each row value is built of the item names, the value (if any) and the alert level,
 * separated by SEPARATOR. For a parent indicator the first row only defines the
 * table titles and all following rows are its sons.
 *
 * @param outDoc
 * @param rs
 * @param requestId
 * @param isParent
 * @throws PssException
 */
	public void ValuesTab(XMLDocument outDoc, ResultSet rs, int requestId, boolean isParent)
	throws PssException {
		// Defaults that hold until a titles row sets them: one item name and an empty itemValue,
		// which counts as having a value because only the literal NULL does not.
		int num_of_item_names = 1;

		buildPrefix(outDoc);
		setResponse(outDoc,requestId);
		XMLElement xmlResponse = getElementByName(outDoc,"response");
		boolean gotTitles = false;
		// sonRow is cleared for the row that supplied parent titles and set again at the end of
		// every pass, so only that row is skipped as data.
		boolean sonRow = true;
		boolean setDrill = false;
		String itemValue = "";
		int counter = 0;

		try {
			//Add <table> node
			XMLElement xmlTable = (XMLElement) outDoc.createElement("table");
			xmlResponse.appendChild(xmlTable);
			if(rs != null)
			{
				while(rs.next()){
					/* parent (&/&&) rows and son rows use different formats:
					* the columns of a parent indicator are
					* 		"~35001^|^~35002^|^<item name titles>^|^<value title>^|^~35000"
					* the columns of other indicators are
					* 		"~35001^|^<item name titles>^|^<value title>^|^~35000"
					* format of each row <row value="^|^<item names>^|^<value>^|^<alert level>"/>
					* the alert level is given directly so the client can choose the image.
					*/
					if (!isParent){
						// Titles, response attributes, itemValue and num_of_item_names come from
						// the first row only and are reused for every later row.
						if(!gotTitles){
							//GRID NAME TITLE
							xmlResponse.setAttribute("product_code", rs.getString(rs.findColumn("product_type")));
							xmlResponse.setAttribute("installation_code", rs.getString(rs.findColumn("installation_type")));
							xmlResponse.setAttribute("start_time", getAnsiFormat(rs.getTimestamp(rs.findColumn("SAMPLE_RANGE_START_TIME")).getTime()));
							xmlResponse.setAttribute("end_time", getAnsiFormat(rs.getTimestamp(rs.findColumn("SAMPLE_RANGE_END_TIME")).getTime()));

							itemValue = rs.getString(rs.findColumn("item_value_text_id"));
							num_of_item_names = rs.getInt(rs.findColumn("num_of_item_names"));

							// item_value_text_id holding the text NULL, in any case, selects the
							// layouts without a value column.
							if (!(itemValue.equalsIgnoreCase("NULL"))){ //have value
								// num_of_item_names must be 1, 2 or 3; any other number sets no
								// columns, and the rows are then written without a value
								// attribute.
								switch (num_of_item_names){
									case 1:{
										// The number of titles, col_attrs codes and col_width
										// entries agree: four columns here, checkbox, item name,
										// number value and alert image.
										xmlTable.setAttribute("columns",
											INDEPTH_TITLE + SEPARATOR +
											rs.getString(rs.findColumn("item_name_text_id")) + 	SEPARATOR +
											itemValue + 										SEPARATOR +
											ALERT_TITLE);
										xmlTable.setAttribute("col_attrs", CHECKBOX_TABLE_COL + ","+TEXT_TABLE_COL+","+NUMBER_TABLE_COL+","+IMAGE_TABLE_COL);
										xmlTable.setAttribute("db_column","");
										xmlTable.setAttribute("item_column","1");
										xmlTable.setAttribute("sort_column","2");
										xmlTable.setAttribute("col_width","13,57,17,13");
										break;
									}
									case 2:{
										xmlTable.setAttribute("columns",
											INDEPTH_TITLE + SEPARATOR +
											rs.getString(rs.findColumn("item_name_text_id")) + 	SEPARATOR +
											rs.getString(rs.findColumn("item_name_text_id2")) + SEPARATOR +
											itemValue + 	 										SEPARATOR +
											ALERT_TITLE);
										xmlTable.setAttribute("col_attrs", CHECKBOX_TABLE_COL + ","+TEXT_TABLE_COL+","+TEXT_TABLE_COL+","+NUMBER_TABLE_COL+","+IMAGE_TABLE_COL);
										xmlTable.setAttribute("db_column","1");
										xmlTable.setAttribute("item_column","2");
										xmlTable.setAttribute("sort_column","3");
										xmlTable.setAttribute("col_width","13,20,37,17,13");
										break;
									}
									case 3:{
										xmlTable.setAttribute("columns",
											INDEPTH_TITLE + SEPARATOR +
											rs.getString(rs.findColumn("item_name_text_id")) + 	SEPARATOR +
											rs.getString(rs.findColumn("item_name_text_id2")) + SEPARATOR +
											rs.getString(rs.findColumn("item_name_text_id3")) + SEPARATOR +
											itemValue + 	 										SEPARATOR +
											ALERT_TITLE);
										xmlTable.setAttribute("col_attrs", CHECKBOX_TABLE_COL + ","+TEXT_TABLE_COL+","+TEXT_TABLE_COL+","+TEXT_TABLE_COL+","+NUMBER_TABLE_COL+","+IMAGE_TABLE_COL);
										xmlTable.setAttribute("item_column","1");
										xmlTable.setAttribute("sort_column","2");
										xmlTable.setAttribute("col_width","13,15,15,27,17,13");
										break;

									}
								}
							}
							else { //no value
								switch (num_of_item_names){
									case 1:{
										xmlTable.setAttribute("columns",
												INDEPTH_TITLE + SEPARATOR +
												rs.getString(rs.findColumn("item_name_text_id")) + 	SEPARATOR +
												ALERT_TITLE);
										xmlTable.setAttribute("col_attrs", CHECKBOX_TABLE_COL + ","+TEXT_TABLE_COL+","+IMAGE_TABLE_COL);
										xmlTable.setAttribute("db_column","");
										xmlTable.setAttribute("item_column","1");
										xmlTable.setAttribute("sort_column","2");
										xmlTable.setAttribute("col_width","13,76,13");
										break;
									}
									case 2:{
										xmlTable.setAttribute("columns",
											INDEPTH_TITLE + SEPARATOR +
											rs.getString(rs.findColumn("item_name_text_id")) + 	SEPARATOR +
											rs.getString(rs.findColumn("item_name_text_id2")) + SEPARATOR +
											ALERT_TITLE);
										xmlTable.setAttribute("col_attrs", CHECKBOX_TABLE_COL + ","+TEXT_TABLE_COL+","+TEXT_TABLE_COL+","+IMAGE_TABLE_COL);
										xmlTable.setAttribute("db_column","1");
										xmlTable.setAttribute("item_column","2");
										xmlTable.setAttribute("sort_column","3");
										xmlTable.setAttribute("col_width","13,20,56,13");
										break;
									}
									case 3:{
										xmlTable.setAttribute("columns",
											INDEPTH_TITLE + SEPARATOR +
											rs.getString(rs.findColumn("item_name_text_id")) + 	SEPARATOR +
											rs.getString(rs.findColumn("item_name_text_id2")) + SEPARATOR +
											rs.getString(rs.findColumn("item_name_text_id3")) + SEPARATOR +
											ALERT_TITLE);
										xmlTable.setAttribute("col_attrs", CHECKBOX_TABLE_COL + ","+TEXT_TABLE_COL+","+TEXT_TABLE_COL+","+TEXT_TABLE_COL+","+IMAGE_TABLE_COL);
										xmlTable.setAttribute("item_column","1");
										xmlTable.setAttribute("sort_column","2");
										xmlTable.setAttribute("col_width","13,20,20,36,13");
										break;

									}
								}
							}
							gotTitles=true;
						}//end gotTitles

						//DATA SECTION
						XMLElement xmlRow = (XMLElement) outDoc.createElement("row");
						// Each row starts with the separator, leaving the first cell empty for the
						// checkbox column: two item names with a value give "^|^n1^|^n2^|^v^|^a",
						// five cells for five columns.
						if (!(itemValue.equalsIgnoreCase("NULL"))){
							//prepare row with item value
							switch(num_of_item_names){
								case 1:{
									xmlRow.setAttribute("value",SEPARATOR+
												rs.getString(rs.findColumn("item_name")) + 	           SEPARATOR+
												rs.getString(rs.findColumn("value")) + SEPARATOR+
												rs.getString(rs.findColumn("alert")));
									break;
								}
								case 2:{
									xmlRow.setAttribute("value",SEPARATOR+
												rs.getString(rs.findColumn("item_name")) + 	           SEPARATOR+
												rs.getString(rs.findColumn("item_name2")) + SEPARATOR +
												rs.getString(rs.findColumn("value")) + SEPARATOR+
												rs.getString(rs.findColumn("alert")));
									break;
								}
								case 3:{
									xmlRow.setAttribute("value", SEPARATOR+
												rs.getString(rs.findColumn("item_name")) + 	           SEPARATOR+
												rs.getString(rs.findColumn("item_name2")) + SEPARATOR +
												rs.getString(rs.findColumn("item_name3")) + SEPARATOR +
												rs.getString(rs.findColumn("value")) + SEPARATOR+
												rs.getString(rs.findColumn("alert")));
									break;
								}
							}
						}
						else { //NO value
							//prepare row end with alert level image
							switch(num_of_item_names){
								case 1:{
									xmlRow.setAttribute("value", SEPARATOR+
														rs.getString(rs.findColumn("item_name")) + SEPARATOR+
														rs.getString(rs.findColumn("alert")));
									break;
								}
								case 2:{
									xmlRow.setAttribute("value", SEPARATOR+
																rs.getString(rs.findColumn("item_name")) + SEPARATOR+
																rs.getString(rs.findColumn("item_name2")) + SEPARATOR+
																rs.getString(rs.findColumn("alert")));
									break;
								}
								case 3:{
									xmlRow.setAttribute("value", SEPARATOR+
																rs.getString(rs.findColumn("item_name")) + SEPARATOR+
																rs.getString(rs.findColumn("item_name2")) + SEPARATOR+
																rs.getString(rs.findColumn("item_name3")) + SEPARATOR+
																rs.getString(rs.findColumn("alert")));
									break;
								}
							}
						}

						//include the drill down fields of the row
						xmlRow.setAttribute("drill_down_category", rs.getString(rs.findColumn("drill_down_category")));
						xmlRow.setAttribute("drill_down_tab", rs.getString(rs.findColumn("drill_down_tab")));
						xmlRow.setAttribute("drill_down_sort", rs.getString(rs.findColumn("drill_down_sort")));

						xmlTable.appendChild(xmlRow);
						counter++;
					}
					else {  //processing parent indicator

						if(!gotTitles){
							//GRID NAME TITLE
							if(EnhancedString.upper(rs.getString(rs.findColumn("indicator_type"))).startsWith("PARENT")){
								itemValue = rs.getString(rs.findColumn("item_value_text_id"));
								num_of_item_names = rs.getInt(rs.findColumn("num_of_item_names"));
								if (!(itemValue.equalsIgnoreCase("NULL"))){

									switch (num_of_item_names){
										case 1:{
											// Parent layouts add ITEM_TYPE_TITLE after the
											// checkbox column; son rows fill that cell with their
											// item_name_text_id.
											xmlTable.setAttribute("columns",
												INDEPTH_TITLE + SEPARATOR +ITEM_TYPE_TITLE +SEPARATOR +
												rs.getString(rs.findColumn("item_name_text_id")) + SEPARATOR +
												itemValue + 																	   SEPARATOR +
												ALERT_TITLE);
											xmlTable.setAttribute("col_attrs", CHECKBOX_TABLE_COL + ","+TEXT_TABLE_COL+","+TEXT_TABLE_COL+","+NUMBER_TABLE_COL+","+IMAGE_TABLE_COL);
											xmlTable.setAttribute("db_column","");
											xmlTable.setAttribute("item_column","2");
											xmlTable.setAttribute("sort_column","3");
											xmlTable.setAttribute("col_width","13,17,42,15,13");
											break;
										}
										case 2:{
											xmlTable.setAttribute("columns",
												INDEPTH_TITLE + SEPARATOR +ITEM_TYPE_TITLE +SEPARATOR +
												rs.getString(rs.findColumn("item_name_text_id")) + SEPARATOR +
												rs.getString(rs.findColumn("item_name_text_id2")) + SEPARATOR +
												itemValue + 	 										         SEPARATOR +
												ALERT_TITLE);
											xmlTable.setAttribute("col_attrs", CHECKBOX_TABLE_COL + ","+TEXT_TABLE_COL+","+TEXT_TABLE_COL+","+TEXT_TABLE_COL+","+NUMBER_TABLE_COL+","+IMAGE_TABLE_COL);
											xmlTable.setAttribute("db_column","2");
											xmlTable.setAttribute("item_column","3");
											xmlTable.setAttribute("sort_column","4");
											xmlTable.setAttribute("col_width","13,17,18,24,15,13");
											break;
										}
										case 3:{
											xmlTable.setAttribute("columns",
												INDEPTH_TITLE + SEPARATOR +ITEM_TYPE_TITLE +SEPARATOR +
												rs.getString(rs.findColumn("item_name_text_id")) + SEPARATOR +
												rs.getString(rs.findColumn("item_name_text_id2")) + SEPARATOR +
												rs.getString(rs.findColumn("item_name_text_id3")) + SEPARATOR +
												itemValue + 	 										         SEPARATOR +
												ALERT_TITLE);
											xmlTable.setAttribute("col_attrs", CHECKBOX_TABLE_COL + ","+TEXT_TABLE_COL+","+TEXT_TABLE_COL+","+TEXT_TABLE_COL+","+TEXT_TABLE_COL+","+NUMBER_TABLE_COL+","+IMAGE_TABLE_COL);
											xmlTable.setAttribute("item_column","2");
											xmlTable.setAttribute("sort_column","3");
											xmlTable.setAttribute("col_width","13,17,12,12,18,15,13");
											break;
										}
									}
								}
								else { //no value
									switch (num_of_item_names){
										case 1:{
											xmlTable.setAttribute("columns",
												INDEPTH_TITLE + SEPARATOR +ITEM_TYPE_TITLE +SEPARATOR +
												rs.getString(rs.findColumn("item_name_text_id")) + SEPARATOR +
												ALERT_TITLE);
											xmlTable.setAttribute("col_attrs", CHECKBOX_TABLE_COL + ","+TEXT_TABLE_COL+","+TEXT_TABLE_COL+","+IMAGE_TABLE_COL);
											xmlTable.setAttribute("db_column","");
											xmlTable.setAttribute("item_column","2");
											xmlTable.setAttribute("sort_column","3");
											xmlTable.setAttribute("col_width","13,17,57,13");
											break;
										}
										case 2:{
											xmlTable.setAttribute("columns",
												INDEPTH_TITLE + SEPARATOR +ITEM_TYPE_TITLE +SEPARATOR +
												rs.getString(rs.findColumn("item_name_text_id")) + SEPARATOR +
												rs.getString(rs.findColumn("item_name_text_id2")) + SEPARATOR +
												ALERT_TITLE);
											xmlTable.setAttribute("col_attrs", CHECKBOX_TABLE_COL + ","+TEXT_TABLE_COL+","+TEXT_TABLE_COL+","+TEXT_TABLE_COL+","+IMAGE_TABLE_COL);
											xmlTable.setAttribute("db_column","2");
											xmlTable.setAttribute("item_column","3");
											xmlTable.setAttribute("sort_column","4");

											xmlTable.setAttribute("col_width","13,17,20,37,13");
											break;
										}
										case 3:{
											xmlTable.setAttribute("columns",
												INDEPTH_TITLE + SEPARATOR +ITEM_TYPE_TITLE +SEPARATOR +
												rs.getString(rs.findColumn("item_name_text_id")) + SEPARATOR +
												rs.getString(rs.findColumn("item_name_text_id2")) + SEPARATOR +
												rs.getString(rs.findColumn("item_name_text_id3")) + SEPARATOR +
												ALERT_TITLE);
											xmlTable.setAttribute("col_attrs", CHECKBOX_TABLE_COL + ","+TEXT_TABLE_COL+","+TEXT_TABLE_COL+","+TEXT_TABLE_COL+","+TEXT_TABLE_COL+","+IMAGE_TABLE_COL);
											xmlTable.setAttribute("item_column","2");
											xmlTable.setAttribute("sort_column","3");
											xmlTable.setAttribute("col_width","13,17,15,15,27,13");
											break;
										}

									}
								}
								gotTitles=true;
								// The titles row itself is not written as data.
								sonRow  =false;
							}
						}//end IS_PARENT
						//DATA SECTION
						if (sonRow){	//prepare son row (value or alert level)
							// For a parent indicator, the response attributes come from the first
							// son row written, not from the titles row.
							if (!(setDrill)){
								xmlResponse.setAttribute("product_code", rs.getString(rs.findColumn("product_type")));
								xmlResponse.setAttribute("installation_code", rs.getString(rs.findColumn("installation_type")));
								xmlResponse.setAttribute("start_time", getAnsiFormat(rs.getTimestamp(rs.findColumn("SAMPLE_RANGE_START_TIME")).getTime()));
								xmlResponse.setAttribute("end_time", getAnsiFormat(rs.getTimestamp(rs.findColumn("SAMPLE_RANGE_END_TIME")).getTime()));
								setDrill = true;
							}
							XMLElement xmlRow = (XMLElement) outDoc.createElement("row");
							if (!(itemValue.equalsIgnoreCase("NULL"))){
								//prepare row with item value
								switch(num_of_item_names){
									case 1:{
										xmlRow.setAttribute("value",SEPARATOR+
													rs.getString(rs.findColumn("item_name_text_id")) + 	           SEPARATOR+
													rs.getString(rs.findColumn("item_name")) + 	           SEPARATOR+
													rs.getString(rs.findColumn("value")) + SEPARATOR+
													rs.getString(rs.findColumn("alert")));
										break;
									}
									case 2:{
										xmlRow.setAttribute("value",SEPARATOR+
													rs.getString(rs.findColumn("item_name_text_id")) + 	           SEPARATOR+
													rs.getString(rs.findColumn("item_name")) + 	           SEPARATOR+
													rs.getString(rs.findColumn("item_name2")) + SEPARATOR +
													rs.getString(rs.findColumn("value")) + SEPARATOR+
													rs.getString(rs.findColumn("alert")));
										break;
									}
									case 3:{
										xmlRow.setAttribute("value", SEPARATOR+
													rs.getString(rs.findColumn("item_name_text_id")) + 	           SEPARATOR+
													rs.getString(rs.findColumn("item_name")) + 	           SEPARATOR+
													rs.getString(rs.findColumn("item_name2")) + SEPARATOR +
													rs.getString(rs.findColumn("item_name3")) + SEPARATOR +
													rs.getString(rs.findColumn("value")) + SEPARATOR+
													rs.getString(rs.findColumn("alert")));
										break;
									}
								}
							}
							else { //NO value
								//prepare row end with alert level image
								switch(num_of_item_names){
									case 1:{
										xmlRow.setAttribute("value", SEPARATOR+
																	 rs.getString(rs.findColumn("item_name_text_id")) + 	           SEPARATOR+
																	 rs.getString(rs.findColumn("item_name")) + SEPARATOR+
																	 rs.getString(rs.findColumn("alert")));
										break;
									}
									case 2:{
										xmlRow.setAttribute("value", SEPARATOR+
																	 rs.getString(rs.findColumn("item_name_text_id")) + 	           SEPARATOR+
																	 rs.getString(rs.findColumn("item_name")) + SEPARATOR+
																	 rs.getString(rs.findColumn("item_name2")) + SEPARATOR+
																	 rs.getString(rs.findColumn("alert")));
										break;
									}
									case 3:{
										xmlRow.setAttribute("value", SEPARATOR+
																	 rs.getString(rs.findColumn("item_name_text_id")) + 	           SEPARATOR+
																	 rs.getString(rs.findColumn("item_name")) + SEPARATOR+
																	 rs.getString(rs.findColumn("item_name2")) + SEPARATOR+
																	 rs.getString(rs.findColumn("item_name3")) + SEPARATOR+
																	 rs.getString(rs.findColumn("alert")));
										break;
									}
								}
							}
							//include the drill down fields of the row
							xmlRow.setAttribute("drill_down_category",rs.getString(rs.findColumn("drill_down_category")));
							xmlRow.setAttribute("drill_down_tab", rs.getString(rs.findColumn("drill_down_tab")));
							xmlRow.setAttribute("drill_down_sort", rs.getString(rs.findColumn("drill_down_sort")));
							xmlTable.appendChild(xmlRow);
							counter++;
						}
					}//end processing parent
					// Reset for the next pass, so the titles row is the only row skipped.
					sonRow = true; //next row will be a son row,
							//only 1st row of table may be a parent (&/&&) row
				}//end while
			}
			// No data rows, including a null rs, sets the no-values status.
			if (counter == 0)
				xmlResponse.setAttribute("status", NO_VALUES_FOUND);
		}
		catch(Exception e){
			throw new PssException(21012,"xmlbuilder.ValuesTab" ,e);
		}
	}

	/** build Node (s) of the current GRAPH tab
	 *
	 * @param outDoc			xml document
	 * @param rs			result set
	 * @param requestId		requestId
	 * @param isParent		true- insert values of an indicator and its parent indicator
	 * 						false- in indicator contains values
	 * @throws PssException
	 */
	public void GraphTab(XMLDocument outDoc, ResultSet rs, int requestId, boolean isParent)
	throws PssException {
		buildPrefix(outDoc);
		setResponse(outDoc,requestId);
		XMLElement xmlResponse = getElementByName(outDoc,"response");

		XMLElement xmlGraph = null;
		XMLElement xmlSet = null;
		XMLElement xmlPoint = null;

		boolean gotTitles = false;

		String current = "";
		String previous = "";
		int counter = 0;
		long endTime = 0;
		long startTime = 0;

		try {
			//Add <graph> node
			xmlGraph = (XMLElement) outDoc.createElement("graph");
			xmlResponse.appendChild(xmlGraph);

			if(rs != null)
			{
				while(rs.next()){
					// Response drill-down attributes and graph attributes come from the first row;
					// baseline is "min,max" taken from its thresholds.
					if (!gotTitles){
						xmlResponse.setAttribute("product_code", rs.getString(rs.findColumn("product_type")));
						xmlResponse.setAttribute("installation_code", rs.getString(rs.findColumn("installation_type")));
						xmlResponse.setAttribute("drill_down_category", rs.getString(rs.findColumn("drill_down_category")));
						xmlResponse.setAttribute("drill_down_tab", rs.getString(rs.findColumn("drill_down_tab")));
						xmlResponse.setAttribute("drill_down_sort", rs.getString(rs.findColumn("drill_down_sort")));
						xmlGraph.setAttribute("type", rs.getString(rs.findColumn("graph_type")));
						xmlGraph.setAttribute("unitX","");
						xmlGraph.setAttribute("unitY", rs.getString(rs.findColumn("metric_units_text_id")));
						xmlGraph.setAttribute("baseline", rs.getString(rs.findColumn("min_threshold")) + "," + rs.getString(rs.findColumn("max_threshold")));
						xmlGraph.setAttribute("format","serial");
						gotTitles = true;
					}

					//Add a <set> node for each indicator
					current = rs.getString(rs.findColumn("indicator_id"));
					// A set element starts whenever indicator_id differs from the previous row, so
					// rows must be ordered by indicator to get one set per indicator. UDF sets use
					// indicator_name, others the built text id.
					if (!( current.equals(previous)) ){
						xmlSet = (XMLElement) outDoc.createElement("set");
						xmlGraph.appendChild(xmlSet);
						if (rs.getString(rs.findColumn("group_id")).equals(Integer.toString(UDF_GROUP))){
							xmlSet.setAttribute("name", rs.getString(rs.findColumn("indicator_name")));
						}
						else{
							xmlSet.setAttribute("name",METRIC_PREFIX +rs.getString(rs.findColumn("indicator_id")) + METRIC_SUFFIX);
						}
					}
					xmlPoint = (XMLElement) outDoc.createElement("point");
					// Each point is named by its sampling time in epoch milliseconds and carries
					// the value as an attribute.
					xmlPoint.setAttribute("name",Long.toString(rs.getTimestamp(rs.findColumn("sampling_date")).getTime()));
					xmlPoint.setAttribute("value",rs.getString(rs.findColumn("value")));

					xmlSet.appendChild(xmlPoint);
					// The sample range is read again on every row, so the last row's range is the
					// one written; with rs present but empty, both times are formatted from 0.
					startTime = rs.getTimestamp(rs.findColumn("SAMPLE_RANGE_START_TIME")).getTime();
					endTime = rs.getTimestamp(rs.findColumn("SAMPLE_RANGE_END_TIME")).getTime();
					previous = current;
					counter ++;
				}
				xmlResponse.setAttribute("start_time", getAnsiFormat(startTime));
				xmlResponse.setAttribute("end_time", getAnsiFormat(endTime));
			}
			if (counter == 0)
				xmlResponse.setAttribute("status", NO_VALUES_FOUND);
		}
		catch(Exception e){
			throw new PssException(21012,"xmlbuilder.ValuesTab" ,e);
		}
	}

	public void sendActions(XMLDocument outDoc, int requestId, ResultSet rs, Elements element) throws PssException {
		// Created before buildPrefix and appended to root directly, not through setResponse, so a
		// new response is added even when the document already has one.
		XMLElement xmlResponse = (XMLElement) outDoc.createElement("response");
		xmlResponse.setAttribute("id",Integer.toString(requestId));
		buildPrefix(outDoc);
		XMLElement xmlRoot= getElementByName(outDoc,"root");
		xmlRoot.appendChild(xmlResponse);
		// The timestamp comes from element.actual_sample_time.
		xmlResponse.setAttribute("timestamp",element.actual_sample_time);

		XMLElement xmlAction = null;

		try {
			if(rs != null){
				while(rs.next()){
					xmlAction = (XMLElement) outDoc.createElement("action");
					// Every non-null column becomes an attribute named by its lower-cased column
					// name.
					for (int j= 1; j<= rs.getMetaData().getColumnCount();j++){
						if (rs.getString(j) != null){
							xmlAction.setAttribute(EnhancedString.lower(rs.getMetaData().getColumnName(j)),rs.getString(j));
						}
					}

					// Replaces the sampling_date attribute from the loop with epoch milliseconds;
					// a NULL sampling_date throws and is wrapped as 21012.
					xmlAction.setAttribute("sampling_date",Long.toString(rs.getTimestamp(rs.findColumn("sampling_date")).getTime()));
					// The text column ends up both as an attribute, from the loop, and as the
					// element's text content.
					String msg = rs.getString(rs.findColumn("text"));
					if (msg!=null){
						xmlAction.appendChild(outDoc.createTextNode(msg));
					}
					xmlResponse.appendChild(xmlAction);
				}
			}
			// The status is set even when no action rows were read.
			xmlBuildStatus=true;
		}
		catch(Exception e){
			throw new PssException(21012,"xmlbuilder.sendActions" ,e);
		}
	}

	public void testActions(XMLDocument outDoc, int requestId) throws PssException {
		buildPrefix(outDoc);
		setResponse(outDoc,requestId);
		XMLElement xmlResponse = getElementByName(outDoc,"response");
		xmlResponse.setAttribute("desc", "run action test");
	}

	/**
	 * Turns rows ordered by group and indicator into group and indicator elements plus one
	 * instance element listing every instance seen. Each indicator is written once: when a later
	 * row changes the indicator or group, and for the last one after the loop. Instances go into a
	 * MAX_NODES by 10 matrix with their names in a parallel array. The method returns false,
	 * without setting the build status, when there are no rows, when every node_id is -99, or on
	 * any exception, which it swallows; the document may then already hold elements added before
	 * the failure.
	 */
	public boolean HeatDiagram(XMLDocument outDoc,int requestId,ResultSet rs,Elements element) throws PssException {
		buildPrefix(outDoc);
		setResponse(outDoc,requestId);
		XMLElement xmlResponse = getElementByName(outDoc,"response");
		xmlResponse.setAttribute("technology_id",element.technology_id);
		xmlResponse.setAttribute("apptier_id",element.apptier_id);
		xmlResponse.setAttribute("timestamp",element.timestamp);
		xmlResponse.setAttribute("sort",element.sort);

		int preGroupID = 0;
		int currGroupID = 0;
		int preIndID = 0;
		int currIndID = 0;
		int currInstanceID = 0;
		long currNodeId = 0;

		String preIndicatorName = "";
		String currIndicatorName = "";
		String currInstanceName = "";
		String preIsList = "";
		String currIsList = "";
		String preIndicatorType = "";
		String currIndicatorType = "";
		String preProductType = "";
		String currProductType = "";
		String preReversedThreshold = "";
		String currReversedThreshold = "";
		String isImportant = "";

		// Stays true until some row has a node_id other than -99.
		boolean isDefaultNode = true;
		int line = -1;

		XMLElement xmlInstance = (XMLElement) outDoc.createElement("instance");
		XMLElement xmlGroup = (XMLElement) outDoc.createElement("group");
		XMLElement xmlInd = (XMLElement) outDoc.createElement("indicator");

		long[][] arrMatrix = initArray();
		String[] arrNames = initNameArray();

		int groupIdColumn=-1;
		int indicatorIdColumn=-1;
		int indicatorNameColumn=-1;
		int nodeIdColumn=-1;
		int instanceIdColumn=-1;
		int instanceNameColumn=-1;
		int machineNameColumn=-1;
		int isListColumn=-1;
		int indicatorTypeColumn=-1;
		int productTypeColumn=-1;
		int reversedThresholdColumn=-1;


		try {
			if(rs != null){
				while(rs.next()){
					// Column positions are looked up once, on the first row, and reused for every
					// later row.
					if (groupIdColumn==-1) {
						groupIdColumn 		= rs.findColumn("group_id");
						indicatorIdColumn 	= rs.findColumn("indicator_id");
						indicatorNameColumn = rs.findColumn("indicator_name");
						nodeIdColumn 		= rs.findColumn("node_id");
						instanceIdColumn 	= rs.findColumn("instance_id");
						instanceNameColumn 	= rs.findColumn("instance_name");
						machineNameColumn 	= rs.findColumn("server_machine_name");
						isListColumn 		= rs.findColumn("is_list");
						indicatorTypeColumn = rs.findColumn("indicator_type");
						productTypeColumn = rs.findColumn("product_type");
						reversedThresholdColumn = rs.findColumn("reversed_threshold");
					}

					currGroupID = rs.getInt(groupIdColumn);
					currIndID 	= rs.getInt(indicatorIdColumn);
					//for none-UDF (regular) metrics add the "~4" Prefix and "0" Suffix according to the indicator id
	 				if (currGroupID == UDF_GROUP){
	 					currIndicatorName = rs.getString(indicatorNameColumn);
	 				}
	 				else {
	 					currIndicatorName = METRIC_PREFIX + Integer.toString(currIndID) + METRIC_SUFFIX;
	 				}
	 				currInstanceID = rs.getInt(instanceIdColumn);
					currNodeId = rs.getLong(nodeIdColumn);
					if (isDefaultNode && currNodeId != -99L)
						isDefaultNode = false;

					//if 'default' than ignore instance name (->returns empty so
					//that none added to XML)
					if (rs.getString(instanceNameColumn).equalsIgnoreCase("default")){
						currInstanceName = "";
					}
					else
						currInstanceName = rs.getString(machineNameColumn) + SEPARATOR + rs.getString(instanceNameColumn);
					currIsList= rs.getString(isListColumn);
					currIndicatorType = rs.getString(indicatorTypeColumn);
					currProductType = rs.getString(productTypeColumn);
					currReversedThreshold = rs.getString(reversedThresholdColumn);

					// Both previous ids are 0 only before the first row, so nothing is written for
					// that row.
					if (preGroupID!=0 && preIndID!=0){
						// On a group change the previous indicator is finished into the previous
						// group, that group is attached to response, and new indicator and group
						// elements are started.
						if (preGroupID != currGroupID){
								xmlInd.setAttribute("id", Integer.toString(preIndID));
								xmlInd.setAttribute("name",preIndicatorName);
								// Only instance ids and node ids are written into the matrix, so
								// this display column reads back as -1 for each registered
								// instance, e.g. "-1,-1" for two.
								isImportant = getStringArray(arrMatrix,LOC_INDICATOR_DISPLAY);
								xmlInd.setAttribute("is_important",isImportant);
								xmlInd.setAttribute("indicator_type",preIndicatorType);
								xmlInd.setAttribute("product_type",preProductType);
								xmlInd.setAttribute("reversed_threshold",preReversedThreshold);
								xmlInd.setAttribute("is_list",preIsList);
								// node_id lists the latest node id of every instance registered so
								// far, in registration order.
								xmlInd.setAttribute("node_id",getStringArray(arrMatrix,LOC_NODE_ID));
								xmlGroup.setAttribute("id", Integer.toString(preGroupID));
								xmlGroup.setAttribute("name",GROUP_PREFIX + Integer.toString(preGroupID));
								xmlGroup.setAttribute("is_important",getStringArray(arrMatrix,LOC_GROUP_DISPLAY));
								xmlResponse.appendChild(xmlGroup);
								xmlGroup.appendChild(xmlInd);

								xmlInd 	= (XMLElement) outDoc.createElement("indicator");
								xmlGroup = (XMLElement) outDoc.createElement("group");
								// add an empty UDF group header when the UDF group was skipped
								if (currGroupID == UDF_GROUP+1 && preGroupID != UDF_GROUP){
									XMLElement xmlUdfGroup = (XMLElement) outDoc.createElement("group");
									xmlUdfGroup.setAttribute("id", Integer.toString(UDF_GROUP));
									xmlUdfGroup.setAttribute("name", GROUP_PREFIX + Integer.toString(UDF_GROUP));
									xmlUdfGroup.setAttribute("is_important",getStringArray(arrMatrix,LOC_GROUP_DISPLAY));
									xmlUdfGroup.setAttribute("is_important",getUdfArray(arrNames));
									xmlResponse.appendChild(xmlUdfGroup);
								}
						}
						else {
							// Within a group, a change of indicator finishes the previous
							// indicator into the current group element, which is attached to
							// response once the group ends.
							if (preIndID != currIndID){

								xmlInd.setAttribute("id", Integer.toString(preIndID));
								xmlInd.setAttribute("name",preIndicatorName);
								isImportant = getStringArray(arrMatrix,LOC_INDICATOR_DISPLAY);
								xmlInd.setAttribute("is_important",isImportant);
								xmlInd.setAttribute("indicator_type",preIndicatorType);
								xmlInd.setAttribute("product_type",preProductType);
								xmlInd.setAttribute("reversed_threshold",preReversedThreshold);
								xmlInd.setAttribute("is_list",preIsList);
								xmlInd.setAttribute("node_id",getStringArray(arrMatrix,LOC_NODE_ID));
								xmlGroup.appendChild(xmlInd);

								xmlInd 	= (XMLElement) outDoc.createElement("indicator");
							}
						}
					}

					// Finds or registers the instance and records this row's node id on its line,
					// so a later row for the same instance replaces the node id.
					line = getLocation(arrMatrix,currInstanceID,currNodeId);
					if (!currInstanceName.equals("")){
						arrNames[line] = currInstanceName;
					}

					preGroupID 		= currGroupID;
					preIndID 		= currIndID;
					preIndicatorName = currIndicatorName;
					preIsList = currIsList;
					preIndicatorType = currIndicatorType;
					preProductType = currProductType;
					preReversedThreshold = currReversedThreshold;
				} //end while
			} // end if (rs !=null)
			// line stays -1 only when no row was read.
			if (line == -1 || isDefaultNode){
				return false;
			}

					//if last retrieved currGroupID==0 than the result set is empty
					if (currGroupID!=0){
						xmlInd.setAttribute("id", Integer.toString(currIndID));
						xmlInd.setAttribute("name",currIndicatorName);
						isImportant = getStringArray(arrMatrix,LOC_INDICATOR_DISPLAY);
						xmlInd.setAttribute("is_important",isImportant);
						xmlInd.setAttribute("indicator_type",currIndicatorType);
						xmlInd.setAttribute("product_type",currProductType);
						xmlInd.setAttribute("reversed_threshold",currReversedThreshold);
						xmlInd.setAttribute("is_list",currIsList);
						xmlInd.setAttribute("node_id",getStringArray(arrMatrix,LOC_NODE_ID));
						xmlGroup.setAttribute("id", Integer.toString(currGroupID));
						xmlGroup.setAttribute("name",GROUP_PREFIX + Integer.toString(currGroupID));
						xmlGroup.setAttribute("is_important",getStringArray(arrMatrix,LOC_GROUP_DISPLAY));
						xmlResponse.appendChild(xmlGroup);
						xmlGroup.appendChild(xmlInd);
					}
					//add <instance/>
					xmlResponse.appendChild(xmlInstance);
					xmlInstance.setAttribute("ids",getStringArray(arrMatrix,LOC_INSTANCE_ID));
					xmlInstance.setAttribute("names",getStringArray(arrNames));
					xmlBuildStatus=true;
			}
			catch(Exception e){
				return false;
			}
			return true;
	}

	//HeatDiagram private functions
	/**
	 * get the line of the requested instance at the knowledge matrix,
	 * adding the instance at the first free line if not found, and store the node id there.
	 */
	private int getLocation(long[][] arrAlert,int instanceId,long nodeId) throws PssException{
		int line = -1;
		// Scans lines in order until it meets this instance or the first free line marked -1, so
		// lines fill from the top without gaps. With all MAX_NODES lines taken by other instances,
		// line stays -1 and the store below throws, which HeatDiagram turns into false.
		for (int j=0; j < arrAlert.length; j++) {
			if (arrAlert[j][0]==instanceId){
				//instance already in the matrix
				line = j;
				break;
			}
			if (arrAlert[j][0]==-1){
				//add new instance at the first free line
				arrAlert[j][0]=instanceId;
				line = j;
				break;
			}
		}

		arrAlert[line][LOC_NODE_ID]	= nodeId;
		return line;
	}


	/**
	 * Load in an empty set of instances.
	 * arrAlert[i][0] == -1 marks a line with no instance defined.
	 */
	private long[][] initArray(){
		// Ten columns, indexes 0 to LOC_GROUP_NUMBER, all set to -1 so that column 0 marks free
		// lines.
		long[][] larr = new long[MAX_NODES][10];
		for (int i=0; i < larr.length; i++){
			for (int  j=0; j <= LOC_GROUP_NUMBER; j++){
				larr[i][j] = -1;
			}
		}
		return larr;
	}

	/**
	 * Load in an empty set of names. the name in the place i is related to the instance in place i of arrAlert
	 */
	private String[] initNameArray(){
		// Filled with empty strings rather than nulls, so getStringArray can compare every entry
		// it reaches.
		String[] arrName = new String[MAX_NODES];
		for (int i=0; i < arrName.length; i++) {
			arrName[i] = "";
		}
		return arrName;
	}

	private String getStringArray(String[] arr){
		String tmp = "";
		// Stops at the first empty entry: ["a","b","","c"] gives "a,b"; the leading comma is cut
		// afterwards.
		for (int i=0; i < arr.length && arr[i].compareTo("") != 0; i++){
			tmp += "," + arr[i];
		}
		if (tmp.length() > 0){
			tmp = tmp.substring(1);
		}
		return tmp;
	}

	/**
	 * Joins column col of every used line and stops at the first free one: instances 5 and 7 give
	 * "5,7" for LOC_INSTANCE_ID.
	 */
	private String getStringArray(long[][] arr,int col){
		String tmp = "";
		for (int i=0; i<arr.length; i++){
			if (arr[i][0] == -1){
				break;
			}
			tmp += "," + Long.toString(arr[i][col]);
		}
		if (tmp.length() > 0){
			tmp = tmp.substring(1);
		}
		return tmp;
	}

	/**
	 * Writes one -1 per leading non-empty name, so two named instances give "-1,-1".
	 */
	private String getUdfArray(String[] arr){
		String tmp = "";
		for (int i=0; i < arr.length && arr[i].compareTo("") != 0; i++){
			tmp += "," + Long.toString(-1);
		}
		if (tmp.length() > 0){
			tmp = tmp.substring(1);
		}
		return tmp;
	}

	/**
	 * Formats epoch milliseconds as GMT through PsDateFormat.formatGMT.
	 */
	public String getAnsiFormat(long date){
		return PsDateFormat.formatGMT(date);
	}

	/**
	 * Build an empty response with the message of the given error code in the OutErr body.
	 * It will be used later on in the client to show error messages.
	 *
	 * @param OutErr   document to be built
	 * @param id   'id' attribute of the 'error'
	 */
	public XMLDocument xmlErr(XMLDocument OutErr, int id){
		// The message text is looked up by id through Util.GetMessage.
		return xmlErr(OutErr,id,Util.GetMessage(String.valueOf(id)));
	}

	/**
	 * Build document using given parameters as body content.
	 *
	 * @param id    message Id
	 */
	public XMLDocument xmlErr(int id){
		// Takes the text from Util.PulseMessage, keyed by the id as a string; the entry must
		// exist, since toString is called on it.
		return xmlErr( id,Util.PulseMessage.get(Integer.toString(id)).toString());
	}

	public XMLDocument xmlErr(int id, Exception ex, XMLDocument InDoc){
		// The message falls back from the localized text to getMessage and then to an empty
		// string; an empty one is later replaced by the message for the id.
		String strErr="";
		strErr=ex.getLocalizedMessage();
		if (strErr==null || strErr.length()==0) strErr=ex.getMessage();
		if (strErr==null) strErr="";

		StringWriter strBuffw = new StringWriter();

		try{
			// The request is printed only so the finer log can include it; a printing failure is
			// logged as a warning with the id and does not stop the reply.
			InDoc.print(new PrintWriter(strBuffw));
		}
		catch(Exception e){
			rLogger.log(LogServices.WARNING,"3585002",new Object[]{new Integer(id),strErr},e);
		}

		if (rLogger.finerActive()) rLogger.finer("3585003: XML request: "+strBuffw + "\nException: "+strErr);

		return xmlErr(id,strErr);
	}

	/**
	 * Build response according the exception.
	 *
	 * @param id    message Id
	 * @param ex	exception
	 */
	public XMLDocument xmlErr(int id, Exception ex){

		// Same fallback as the overload that takes InDoc, without any logging.
		String strErr="";
		strErr=ex.getLocalizedMessage();
		if (strErr==null || strErr.length()==0) strErr=ex.getMessage();

		if (strErr==null) strErr="";

		return xmlErr(id,strErr);
	}

	/**
	 * Appends a new root to OutErr, so OutErr must not have one yet; builds root > error with the
	 * id attribute and the trimmed message, and an empty message is replaced by Util.GetMessage
	 * for the id.
	 */
	public XMLDocument xmlErr(XMLDocument OutErr, int id, String sError){
		OutErr.setVersion("1.0");
		OutErr.setEncoding("UTF-8");
		XMLElement xmlRoot = (XMLElement) OutErr.createElement("root");
		OutErr.appendChild(xmlRoot);

		if (sError.length()==0) sError = Util.GetMessage(String.valueOf(id));

		XMLElement xmlErr = (XMLElement) OutErr.createElement("error");
		xmlErr.setAttribute("id",Integer.toString(id));
		xmlErr.appendChild(OutErr.createTextNode(sError.trim()));
		xmlRoot.appendChild(xmlErr);

		return OutErr;
	}

	/**
	 * Build document using given parameters as body content.
	 *
	 * @param id    message Id
	 */
	public XMLDocument xmlErr(int id, String sError){
		XMLDocument OutErr=new XMLDocument();
		return xmlErr(OutErr,id,sError);
	}

	/**
	 * Build and return response without body
	 *
	 * @param OutDoc Response to be built.
	 * @param iResponse Response of request.
	 */
	public void response(XMLDocument OutDoc,int iResponse){
		// Appends a new response without looking for an existing one; root must already exist.
		XMLElement xmlRoot= getElementByName(OutDoc,"root");
		XMLElement xmlResponse = (XMLElement) OutDoc.createElement("response");
		xmlResponse.setAttribute("id", Integer.toString(iResponse));
		xmlRoot.appendChild(xmlResponse);
	}

	public void stopResponse(XMLDocument outDoc,int iResponse){
		buildPrefix(outDoc);
		setResponse(outDoc,iResponse);
	}

	/**
	 *  Returns the set of user's nodes (node ids).
	 * @param OutDoc	XML to be returned
	 * @param rs 		Set of user's node
	 * @param RequestId	Request type prefix
	 */
	public void ManualGetNodeId(XMLDocument OutDoc, ResultSet rs,int RequestId) throws PssException{
		int locationNodeId = -1;
		int locationNodeName = -1;

		try {
			XMLElement xmlRoot= getElementByName(OutDoc,"root");
			XMLElement xmlResponse = (XMLElement) OutDoc.createElement("response");
			xmlResponse.setAttribute("id",Integer.toString(RequestId));
			xmlRoot.appendChild(xmlResponse);

			XMLElement xmlItem = null;

			int count = 0;
			if(rs != null){
				while(rs.next()){
					// Column positions are looked up on the first row and reused.
					if (locationNodeId==-1){
						locationNodeId	= rs.findColumn("id");
						locationNodeName = rs.findColumn("name");
					}
					xmlItem = (XMLElement) OutDoc.createElement("item");
					xmlItem.setAttribute("id",rs.getString(locationNodeId));
					xmlItem.setAttribute("name",rs.getString(locationNodeName));
					xmlResponse.appendChild(xmlItem);

					count++;
				}
			}
			// Set after the loop, so count equals the number of item elements written.
			xmlResponse.setAttribute("count",Integer.toString(count));
		}
		catch(Exception e){
			throw new PssException(21012,"xmlbuilder.getNodeId" ,e);
		}
	}
	/**
	 *  Returns the set of user's nodes (node ids).
	 * @param strDoc	String of XML from which nodes Ids will be retrieved
	 * @return 	Array of nodes Ids
	 */
	public int[] ManualGetStringNodeId(String strDoc) throws PssException{
		try{

			XMLDocument inDoc  = null;
			DOMParser objDom = new DOMParser();

			// Surrounding whitespace is trimmed before parsing.
			objDom.parse(new InputSource(new StringReader(strDoc.trim())));
			inDoc = objDom.getDocument();

			XMLElement xmlRoot= getElementByName(inDoc,"root");
			// Only the first response under root is read, and root must exist.
			XMLElement xmlRes = (XMLElement) xmlRoot.getChildrenByTagName("response").item(0);
			NodeList nl = xmlRes.getChildrenByTagName("item");

			// Lists ids and names on standard output and then prompts on the console for a node to
			// delete.
			System.out.println("node id\tnode name");
			int[] arrNode = new int[nl.getLength()];
			for(int i =0;i <= nl.getLength()-1;i++){
				XMLElement xmlItem = (XMLElement) nl.item(i);
				// A non-numeric id throws and is wrapped as 21012.
				arrNode[i] = Integer.parseInt(xmlItem.getAttribute("id"));
				System.out.println(xmlItem.getAttribute("id") + '\t' + xmlItem.getAttribute("name"));
			}
			if (arrNode.length>0) System.out.println("Chose node id do you wish to delete");
			return arrNode;
		}
		catch(Exception e){
			throw new PssException(21012,"xmlbuilder.ManualGetStringNodeId" ,e);
		}
	}

	/**
	 * Return the first element with the given name.
	 *
	 * @param doc Document to get Element from.
	 * @param vFindElementName Name to find element.
	 * @return Element found by name.
	 */
	private XMLElement getElementByName(XMLDocument doc, String vFindElementName){
		// Searches the whole document in document order; a missing name gives null because
		// NodeList.item returns null past the end, so callers that dereference the result need the
		// element to exist.
		NodeList nl = doc.getElementsByTagName(vFindElementName);
		return (XMLElement)nl.item(0);
	}


	/**
	 *  Builds the table of users and their admin privileges.
	 * @param OutDoc	XML to be returned
	 * @param rs 		Set of users
	 * @param RequestId	Request type prefix
	 * @param UserId	id of the current user
	 */
	public void respondAdminScreen(XMLDocument OutDoc, ResultSet rs, int RequestId, String UserId ) throws PssException{

		try {
			XMLElement xmlRoot= getElementByName(OutDoc,"root");
			XMLElement xmlResponse = (XMLElement) OutDoc.createElement("response");
			xmlResponse.setAttribute("id",Integer.toString(RequestId));
			xmlRoot.appendChild(xmlResponse);

			XMLElement xmlTable = (XMLElement) OutDoc.createElement("table");
			xmlTable.setAttribute("columns","user name^|^admin privileges");
			xmlTable.setAttribute("columns_width","40^|^20");
			xmlResponse.appendChild(xmlTable);

			XMLElement xmlRow = null;
			// A null rs simply leaves the table without rows.
			while(rs != null && rs.next()){
				xmlRow = (XMLElement) OutDoc.createElement("row");
				// The current user's row also produces a user element with its admin privilege,
				// placed under response after the table.
				if(rs.getString(rs.findColumn("id")).equals(UserId)){
					XMLElement xmlUsr = (XMLElement) OutDoc.createElement("user");
					xmlUsr.setAttribute("id",UserId);
					xmlUsr.setAttribute("admin",rs.getString(rs.findColumn("admin_privilege")));
					xmlResponse.appendChild(xmlUsr);
				}
				xmlRow.setAttribute("value",rs.getString(rs.findColumn("name"))+"^|^"+
										rs.getString(rs.findColumn("admin_privilege")));
				xmlRow.setAttribute("user_id",rs.getString(rs.findColumn("id")));
				xmlTable.appendChild(xmlRow);
			}
			//modify build private members variable to true
			xmlBuildStatus=true;
		}
		catch(Exception e){
			throw new PssException(21012,"xmlbuilder.respondAdminScreen" ,e);
		}
	}


	/**
	 *  Returns list of nodes to be administered
	 * @param OutDoc	XML to be returned
	 * @param rs 		Set of user's node
	 * @param RequestId	Request type prefix
	 */
	public void displayNodes(XMLDocument OutDoc, ResultSet rs, int RequestId) throws PssException{
		try {
			XMLElement xmlRoot= getElementByName(OutDoc,"root");
			XMLElement xmlResponse = (XMLElement) OutDoc.createElement("response");
			xmlResponse.setAttribute("id",Integer.toString(RequestId));
			xmlRoot.appendChild(xmlResponse);

			// Lists nodes under not_selected; displayNodesSelected writes the matching selected
			// list into an existing response.
			XMLElement xmlNodes = (XMLElement) OutDoc.createElement("not_selected");
			xmlResponse.appendChild(xmlNodes);

			XMLElement xmlNode=null;
			while(rs != null && rs.next()){
				xmlNode = (XMLElement) OutDoc.createElement("node");
				xmlNode.setAttribute("id",rs.getString(rs.findColumn("id")));
				xmlNode.setAttribute("name",rs.getString(rs.findColumn("name")));
				xmlNodes.appendChild(xmlNode);
			}
			//modify build private members variable to true
			xmlBuildStatus=true;
		}
		catch(Exception e){
			throw new PssException(21012,"xmlbuilder.respondAdminAction" ,e);
		}
	}

	/**
	 *  Returns list of nodes to be administered
	 * @param OutDoc	XML to be returned
	 * @param rs 		Set of user's node
	 * @param RequestId	Request type prefix
	 */
	public void displayNodesUserProduct(XMLDocument OutDoc, ResultSet rs, int RequestId) throws PssException{
		try {
			XMLElement xmlRoot= getElementByName(OutDoc,"root");
			XMLElement xmlResponse = (XMLElement) OutDoc.createElement("response");
			xmlResponse.setAttribute("id",Integer.toString(RequestId));
			xmlRoot.appendChild(xmlResponse);

			XMLElement xmlNodes = (XMLElement) OutDoc.createElement("table");
			xmlNodes.setAttribute("columns", "node name^|^node alias");
			xmlNodes.setAttribute("columns_width", "30^|^10");
			xmlResponse.appendChild(xmlNodes);

			XMLElement xmlNode=null;
			String sName;
			while(rs != null && rs.next()){
				xmlNode = (XMLElement) OutDoc.createElement("row");
				xmlNode.setAttribute("node_id",rs.getString(rs.findColumn("node_id")));
				// The name cell is node_name and node_alias joined by the separator, matching the
				// two column titles.
				sName=rs.getString(rs.findColumn("node_name"))+"^|^"+rs.getString(rs.findColumn("node_alias"));
				xmlNode.setAttribute("name",sName);
				xmlNodes.appendChild(xmlNode);
			}
			//modify build private members variable to true
			xmlBuildStatus=true;
		}
		catch(Exception e){
			throw new PssException(21012,"xmlbuilder.respondAdminAction" ,e);
		}
	}

	/**
	 *  build body of the user details request
	 * @param OutDoc	XML to be returned
	 * @param rs 		user details
	 */
	public void displayUserDetails(XMLDocument OutDoc, ResultSet rs) throws PssException{
		try{
			// Adds the user under an existing response element, so one must already be in the
			// document; with no row nothing is added, yet the build status is still set.
			if (rs != null && rs.next()){
				XMLElement xmlResponse= getElementByName(OutDoc,"response");
				XMLElement xmlUser = (XMLElement) OutDoc.createElement("user");
				xmlUser.setAttribute("name",rs.getString(rs.findColumn("name")));
				xmlUser.setAttribute("admin",rs.getString(rs.findColumn("admin_privilege")));
				xmlResponse.appendChild(xmlUser);
			}
			//modify build private members variable to true
			xmlBuildStatus=true;
		}
		catch(Exception e){
			throw new PssException(21012,"xmlbuilder.displayUserDetails" ,e);
		}
	}

	public void displayNodesSelected(XMLDocument OutDoc, ResultSet rs) throws PssException{
		try {
			// Expects a response element that an earlier call has already put in the document.
			XMLElement xmlResponse= getElementByName(OutDoc,"response");
			XMLElement xmlNodes = (XMLElement) OutDoc.createElement("selected");
			xmlResponse.appendChild(xmlNodes);

			XMLElement xmlNode=null;
			while(rs != null && rs.next()){
				xmlNode = (XMLElement) OutDoc.createElement("node");
				xmlNode.setAttribute("id",rs.getString(rs.findColumn("id")));
				xmlNode.setAttribute("name",rs.getString(rs.findColumn("name")));
				xmlNodes.appendChild(xmlNode);
			}

			xmlBuildStatus=true;
		}
		catch(Exception e){
			throw new PssException(21012,"xmlbuilder.displayNodesSelected" ,e);
		}
	}

	/**
	 *  Builds the response to an administrator request
	 * @param OutDoc	XML to be returned
	 * @param RequestId	Request type
	 * @param val  		user id set on the response of request 44
	 */
	public void respondAdministrator(XMLDocument OutDoc, int RequestId, String val) throws PssException{
		try {
			XMLElement xmlRoot= getElementByName(OutDoc,"root");
			XMLElement xmlResponse = (XMLElement) OutDoc.createElement("response");
			xmlResponse.setAttribute("id",Integer.toString(RequestId));
			xmlRoot.appendChild(xmlResponse);

			// Only request 44 adds an attribute, user_id; any other id gets a bare response.
			switch(RequestId){
				case 44:{
					xmlResponse.setAttribute("user_id",val);
					break;
				}
			}
			//modify build private members variable to true
			xmlBuildStatus=true;
		}
		catch(Exception e){
			throw new PssException(21012,"xmlbuilder.displayNodesSelected" ,e);
		}
	}
}
