/*
 * Base class for server requesters that answer an XML request element with an XML response
 * element, built with JDOM. It holds the tag, attribute, type and error-code strings its
 * subclasses share, plus a context id and mode that setContextId sets and subclasses read later.
 * Permission helpers wrap a per-call UserPermissionsManager. Other helpers load summary values
 * from the database into Report objects, render subreport results as row and column elements, turn
 * saved report definitions into selection, order and nested filter conditions, and build a
 * parameter tab for the UI. The sample main runs one tree request and prints its XML.
 */
package com.sydalia.fs.view.server;

import com.sydalia.fs.loc.DictionaryManager;
import com.sydalia.fs.loc.MultiLevelDictionary;
import com.sydalia.fs.loc.SimpleDictionary;
import com.sydalia.fs.repgen.udr.DataObject;
import com.sydalia.fs.repgen.udr.ObjectTree;
import com.sydalia.fs.repgen.udr.SubReport;
import com.sydalia.fs.shared.HourGroups;
import com.sydalia.fs.shared.Parameter;
import com.sydalia.fs.shared.ParameterList;
import com.sydalia.fs.shared.Report;
import com.sydalia.fs.shared.SummaryValues;
import com.sydalia.fs.util.PWUtil;
import com.sydalia.fs.view.server.UDR.UDRPortletsTreeRequest;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.time.PsDateFormat;
import com.sydalia.shared.util.xml.XmlUtility;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Element;
import org.jdom.Verifier;
import org.jdom.output.XMLOutputter;

/**
 * Each subclass implements getResponse; the context fields live per instance, so setContextId must
 * run before isApptierMode or m_contextId mean anything, otherwise they hold false and null.
 */
public abstract class AbstractRequester {

	//constant tags
	public static final String ERROR = "error";
	public static final String CODE = "code";
	public static final String ROWSETS = "rowsets";
	public static final String ROWSET = "rowset";
	public static final String ROW = "row";
	public static final String ROWS = "rows";
	public static final String COLUMN = "column";
	public static final String ROWNUM = "rownum";
	public static final String REQUEST = "request";
	public static final String RESPONSE = "response";
	public static final String PARAMS = "params";
	public static final String PARAM = "param";
	public static final String ITEM = "item";
	public static final String INPUT = "input";
	public static final String VALUE = "value";
	/**
	 * Used as the attribute that carries an input's range rule, written by buildTabElement as
	 * "int(min,max)" or "float(min,max)".
	 */
	public static final String CON = "variable";
	public static final String SELECTED = "selected";
	public static final String CHECKBOX = "checkbox";
	public static final String RADIO = "radio";
	public static final String COMBO = "combo";
	public static final String CAPTION = "caption";
	public static final String DEPEND ="dependencies";
	public static final String FUNCTION = "function";
	public static final String SERVER = "server";
	public static final String GROUP = "group";
	public static final String MESSAGE = "message";
	public static final String DATA = "data";
	public static final String FORMAT = "format";
	public static final String DATE = "date";
	public static final String USER = "login-user-id";
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	public static final String DELIMITER = ",";
	public static final String CROSSAPPTIER_ID = "-88";
	public static final String ALL_APPTIERS = "ALL";
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String TOOL_TIP = "tooltip";
	public static final String ENVID = "env_id";
	public static final String APPTIERID = "apptier";
	public static final String APPTIERS = "apptiers";
	public static final String SELECTINDEX = "selectedIndex";
	public static final String GROUPID = "radioGroupID";
	public static final String SELECTID = "selectedRadioID";
	public static final String REMOVED = "removed";
	public static final String EXCEPTION = "exceptions";
	public static final String PROFILE = "profile";
	public static final String CUSTOMIZED = "customized";
	public static final String LOAD = "load";
	public static final String CAPACITY = "capacity";
	public static final String AVAILABILITY = "availability";
	public static final String TECH = "tech";
	public static final String STATUS = "status";
	public static final String SET = "set";
	public static final String LANG = "lang";
	public static final String LANGUAGE = "language";
	public static final String REPORTID = "report_id";
	public static final String REPORTNAME = "report_name";
	public static final String REPORTEXP = "report_explanation";
	public static final String CATEGORY = "category";
	public static final String MODE = "mode";
	public static final String ORDER = "order";
	public static final String SORT = "sort";
	public static final String QUERY = "query";
	public static final String ROLE = "role";
	public static final String DESC = "description";
	public static final String GENERAL = "general";

	//time interval parameters
	public static final String TIME = "time";
	public static final String FILTER = "filter";
	/**
	 * Besides naming a row type, this string is compared with a CHECKS parameter's value, where it
	 * means a single unchecked checkbox.
	 */
	public static final String CHECKBOXES = "F";   //Checkbox with number field
	public static final String CHECKS = "C";       //checkbox
	public static final String CHECKSLIST = "G";   //List-Check-Boxes
	public static final String RADIOS = "R";      //Parallel: Radio-Buttons/Combo
	public static final String RADIODATE = "P";   //Parallel: Radio-Button/Date-Time-Range
	/**
	 * Besides naming the text row type, this string is compared with a CHECKS parameter's value,
	 * where it means a single checked checkbox.
	 */
	public static final String TEXT = "T";         //string
	public static final String INTEGER = "I";
	public static final String FLOAT = "N";
	public static final String LIST = "L";         //List-item
	public static final String VLIST = "V";          //List of Values "start HH:mm <-> end HH:mm"
	public static final String TESTBOX = "B";
	public static final String LOV = "K";          //list of Values (the DataList).

	//udr prefab-report tags
	public static final String  UDR_FILTER = "filter";
	public static final String  SELECTION = "selection";
	public static final String  OBJECT = "object";
	public static final String  UDR_REPORT = "report";
	public static final String  UDR_SUBREPORT = "subreport";
	public static final String  UDR_PARAMS = "parameters";
	public static final String  UDR_PARAM = "parameter";
	public static final String  UDR_MESSAGE = "message";
	public static final String  REP_ID = "rep_id";
	public static final String  SUMLEVEL = "sum_level";
	public static final String  SELECT = "select";
	public static final String  CARTESIAN = "cartesian";
	public static final String  LINKID = "link_id";

	//error code:
	public static final String NO_ERROR = "0";
	/**
	 * These codes become the text of the CODE child that buildErrorElement writes.
	 */
	public static final String EMPTY = "28000";
	public static final String CONN_ERROR = "28001";
	public static final String EXP_PCT_ERROR = "28002";
	public static final String PERIOD_ERROR = "28003";
	public static final String CHECKS_ERROR = "28004";
	public static final String EMPTY_PARAMETER_ERROR = "28005";
	public static final String TOO_MANY_CHECKS_ERROR = "28006";
	public static final String SAVE_PARAMETERS_ERROR = "28007";
	public static final String RUN_REPORT_ERROR = "28008";
	public static final String SAVE_SCHEDULE_ERROR = "28009";
	public static final String SET_ERROR = "28010";
	public static final String GET_REPGEN_ERROR = "28014";
	public static final String PARSE_DATE_ERROR = "28015";
	public static final String DELETE_REPORT_ERROR = "28016";
	public static final String GET_REPORT_ERROR = "28017";
	public static final String CHECKING_ERROR = "28018";
	public static final String GET_INFO_ERROR = "28019";
	public static final String REPORT_MISSING_ERROR = "28986";
	public static final String SQL_ERROR = "28020";
	public static final String INTERNAL_ERROR = "28021";
	public static final String TREE_ERROR = "28022";
	public static final String LIST_VALUES_ERROR = "28023";
	public static final String UDR_REPORT_ERROR = "28024";
	public static final String EXECUTE_ERROR = "28026";
	public static final String SAVE_NEW_ERROR = "28027";
	public static final String HISTORY = "28028";
	public static final String QUERY_ERROR = "28029";
	public static final String INCLUSION_ERROR = "28030";
	public static final String SETTINGS_ERROR = "28031";
	public static final String ALREADY_EXISTS_ERROR = "28032";
	public static final String GET_LAUNCH_DETAILS_ERROR = "28033";
	public static final String ROLE_LIST_ERROR ="28034";
	public static final String NEW_EXECUTE_ERROR = "28035";
	public static final String GET_EDIT_ERROR = "28036";
	public static final String START_JOB_ERROR = "28037";
	public static final String LOCK_ERROR = "28038";
	public static final String UP_DOWN_ERROR = "28039";
	public static final String FROM_TO_ERROR = "28040";
	public static final String GET_MAIL_ERROR = "28041";
	public static final String SET_MAIL_ERROR = "28042";
	public static final String MIN_MAX_ERROR = "28043";
	public static final String DIRECTORY_ERROR = "28988";
	public static final String PERMISSION_ERROR = "28059";
	public static final String APPTIER_LIST_COMBO_PERMISSION_ERROR = "28060";

	//a field to hold the Context ID, AppTier or Env ID
	protected String m_contextId;
	//a flag whether the context ID is an Env ID or an AppTier ID
	protected boolean m_apptierMode;

	/**
	 * The user id passed in is the same string the permission helpers parse with Integer.parseInt,
	 * so it must be numeric when those helpers are used.
	 */
	public abstract Element getResponse(Element in, String user) throws PssInternalException;

	/**
	 * apptierId must not be null, since equals is called on it. For example ("-88", "2534") gives
	 * context "2534" in env mode, and ("17", "2534") gives context "17" in apptier mode.
	 */
	protected void setContextId(String apptierId, String envId)
	{
		//Use the AppTier ID if it's not CROSSAPPTIER_ID (the default value when pass to FS an Env ID),
		//otherwise use the Env ID. The constant CROSSAPPTIER_ID = "-88".
		if(apptierId.equals(CROSSAPPTIER_ID))
		{
			//Set the context ID to the Env ID and the apptier mode to false.
			m_contextId = envId;
			m_apptierMode = false;
		}
		else
		{
			//Set the context ID to the AppTier ID and the apptier mode to true.
			m_contextId = apptierId;
			m_apptierMode = true;
		}
	}

	/**
	 * Reports the flag last set by setContextId; it stays false until that method runs with an id
	 * other than CROSSAPPTIER_ID.
	 */
	protected boolean isApptierMode()
	{
		return m_apptierMode;
	}

	//--------------- PoMo Permission Checking Utility Functions -----------------

	/** Verify if the user has the specified permission for the specified environment.
	 **/
	protected void hasPermissionByEnvironment(String userId, String envId, Permission permission) throws PssInternalException
	{
		// A new manager is built for every check from the numeric user id, so a non-numeric id
		// throws NumberFormatException before any permission is looked at.
		UserPermissionsManager userPermsnMgr = new UserPermissionsManager(Integer.parseInt(userId));
		userPermsnMgr.verifyPermission(UserPermissionsManager.RESOURCE_TYPE_ENVIRONMENT, envId, new Permission[] {permission});
	}

	/** Check if the user has the specified permission for the specified environment.
	 *	But, return a boolean value rather than throw the exception.
	*/
	protected boolean hasPermissionByEnvironmentReturnBoolVal(String userId, String envId, Permission permission) throws PssInternalException
	{
		UserPermissionsManager userPermsnMgr = new UserPermissionsManager(Integer.parseInt(userId));
		return userPermsnMgr.hasPermission(UserPermissionsManager.RESOURCE_TYPE_ENVIRONMENT, envId, new Permission[] {permission});
	}

	/** Verify if the user has the specified permission for the specified apptier.
	 **/
	protected void hasPermissionByApptier(String userId, String apptierId, Permission permission) throws PssInternalException
	{
		// Same pattern as the environment check, but scoped to the apptier resource type, with the
		// apptier id as the resource key.
		UserPermissionsManager userPermsnMgr = new UserPermissionsManager(Integer.parseInt(userId));
		userPermsnMgr.verifyPermission(UserPermissionsManager.RESOURCE_TYPE_APPTIER, apptierId, new Permission[] {permission});
	}

	/** Check if the user has the specified permission for the specified apptier.
	 *	But, return a boolean value rather than throw the exception.
	*/
	protected boolean hasPermissionByApptierReturnBoolVal(String userId, String apptierId, Permission permission) throws PssInternalException
	{
		UserPermissionsManager userPermsnMgr = new UserPermissionsManager(Integer.parseInt(userId));
		return userPermsnMgr.hasPermission(UserPermissionsManager.RESOURCE_TYPE_APPTIER, apptierId, new Permission[] {permission});
	}

	/** Check if the user has the specified permission for the specified technology.
	 *	But, return a boolean value rather than throw the exception.
	*/
	protected boolean hasPermissionByTechnologyReturnBoolVal(String userId, String techCode, Permission permission) throws PssInternalException
	{
		// Technology checks key on the technology code rather than a numeric id.
		UserPermissionsManager userPermsnMgr = new UserPermissionsManager(Integer.parseInt(userId));
		return userPermsnMgr.hasPermission(UserPermissionsManager.RESOURCE_TYPE_TECHNOLOGY, techCode, new Permission[] {permission});
	}

	/** Verify if the user has the specified permission for the specified technology.
	 **/
	protected void hasPermissionByTechnology(String userId, String techCode, Permission permission) throws PssInternalException
	{
		UserPermissionsManager userPermsnMgr = new UserPermissionsManager(Integer.parseInt(userId));
		userPermsnMgr.verifyPermission(UserPermissionsManager.RESOURCE_TYPE_TECHNOLOGY, techCode, new Permission[] {permission});
	}

	/** Retrieve the specified permission. Defaults to MONITOR_FULL_CONTROL
	 */
	protected Permission getPermission()
	{
		// Protected and non-final, so a subclass can override it to require a different
		// permission.
		return UserPermissionsManager.MONITOR_FULL_CONTROL;
	}

	/**
	 * Loads the stored summary key/value pairs for the given reports in one query, groups them by
	 * report id and attaches a SummaryValues to each matching Report. Reports with no rows are
	 * left untouched. ctxId must parse as an int.
	 */
	public void buildSummaryValues(ArrayList<Report> list, String ctxId) throws Exception
	{
		// Maps report id to Report so that result rows can be matched back. If two reports share
		// an id, the later one replaces the earlier one, and only it receives values.
		HashMap<String, Report> hash = new HashMap<String, Report>(list.size());
		String queryStr1 = "select FSSV_FSRP_ID, FSSV_KEY, FSSV_VALUE from PS_FSSV_SUMMARY_VALUES where FSSV_FSRP_ID in (";
		String queryStr2 = ") and FSSV_CTX_ID = ? ";
		String repID, repIds = "";
		for(int i = 0; i < list.size(); i++)
		{
			Report report = list.get(i);
			repID = report.getId();
			// The last id gets no trailing delimiter, so ids 5 and 9 build "5,9" and the query
			// reads "... in (5,9) and FSSV_CTX_ID = ?".
			if(i == (list.size()-1))
				repIds += repID;
			else
				repIds += repID + DELIMITER;
			hash.put(repID, report);
		}
		//there are no reports then return
		if(repIds.length() == 0)
			return;
		// The ids are spliced into the SQL text and only the context id is a bind parameter, so
		// every Report id must be a numeric literal for the statement to parse.
		String query = queryStr1 + repIds + queryStr2;
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try
		{
			con = PWUtil.getPWConnection();
			// query
			pstmt = con.prepareStatement(query);
			int ctx = Integer.parseInt(ctxId);
			pstmt.setInt(1, ctx);
			rset = pstmt.executeQuery();
			HashMap<String, HashMap<String, Double>> repHash = new HashMap<String, HashMap<String, Double>>();
			while(rset.next())
			{
				// The id is read as an int and turned into a String so it can be looked up in the
				// String-keyed report map; a report id 5 matches the key "5".
				String id = String.valueOf(rset.getInt(1));
				String key = rset.getString(2);
				Double value = new Double(rset.getDouble(3));
				// Rows are grouped per report; a key repeated for the same report keeps only the
				// last value read.
				HashMap<String, Double> aList = repHash.get(id);
				if(aList != null)
				{
					aList.put(key, value);
				}
				else
				{
					HashMap<String, Double> repList = new HashMap<String, Double>();
					repList.put(key, value);
					repHash.put(id, repList);
				}
			}
			// Statement and connection are released before the values are attached, so the
			// in-memory loop below runs without holding a pooled connection.
			rset.close();
			pstmt.close();
			PWUtil.freePWConnection(con);
			Iterator<String> iter = repHash.keySet().iterator();
			String repId;
			while(iter.hasNext())
			{
				repId = iter.next();
				HashMap<String, Double> repList = repHash.get(repId);
				SummaryValues sv = new SummaryValues(repList);
				Report rep = hash.get(repId);
				// hash.get finds the Report for this id; the id comes from the IN list built
				// above, so each grouped id is one of the requested reports.
				rep.setSummaryValues(sv);
			}
		}
		catch(Exception exp)
		{
			// On any failure the statement is closed and the connection freed before the same
			// exception goes back to the caller.
			if(pstmt!=null)
				pstmt.close();
			if(con!=null)
				PWUtil.freePWConnection(con);
			throw exp;
		}
	}



	//------------------ build Response parts ----------------------
	public static Element buildErrorElement(String errorCode, String[] name, String[] value)
	{
		//Error multiple parameters set
		Element error = new Element(ERROR);
		// Produces error, then code, then an optional parameters list of parameter name/value
		// pairs. The list is added only when name is not null, and value is read at the same
		// indexes, so it must be at least as long as name.
		error.addContent(new Element(CODE).addContent(errorCode));
		if(name != null)
		{
			Element parameters = new Element(UDR_PARAMS);
			for(int i = 0 ; i < name.length; i++ )
			{
				Element parameter = new Element(UDR_PARAM);
				// A null name is written as an empty attribute instead of being passed to
				// setAttribute.
				parameter.setAttribute(NAME, name[i] == null ?"":name[i]);
				// JDOM's Verifier.checkCharacterData returns null when the text is legal XML
				// character data; any other result replaces the value with an empty string, so the
				// attribute can still be set.
				parameter.setAttribute(VALUE, Verifier.checkCharacterData(value[i]) == null?value[i] : "");
				parameters.addContent(parameter);
			}
			error.addContent(parameters);
		}
		return error;
	}

	/**
	 * Uses generic COLUMN element names for data cells, because useColName is false.
	 */
	protected Element buildDataElement(SubReport rep, String language)
	{
		Element dataElem = new Element(DATA);
		addContent(dataElem, rep, language, false);
		return dataElem;

	}

	/**
	 * Row 0 of the results is the header and rows 1 onward are data. The results must hold at
	 * least the header row, since it is read with get(0); a header-only result yields one header
	 * row and no data rows.
	 */
	protected void addContent(Element mainNode, SubReport rep, String language, boolean useColName) {
		// A fresh dictionary is loaded from udrTxtResource.xml for the given language on each
		// call; nothing is cached between calls.
		SimpleDictionary dict = getDictionary(language);
		ArrayList<Object[]> list = rep.getResults();
		ArrayList<DataObject> selectedList = rep.getSelectedObjectList();
		//building the header of the rows
		addRowHeader(mainNode, dict, list, selectedList);

		//building the Data of the rows
		for (int j = 1; j < list.size(); j++) {
			mainNode.addContent(getRowDataElement(list, j, dict, useColName));

		}
	}

	/**
	 * Header cells and selectedList are matched by position, so selectedList needs at least as
	 * many entries as the header has columns.
	 */
	protected void addRowHeader(Element mainNode, SimpleDictionary dict, ArrayList<Object[]> list, ArrayList<DataObject> selectedList) {
		String objName;
		String name;
		String format;
		Element rowElem = new Element(ROW);
		Object[] objs = list.get(0);
		Element columnElem = null;
		for (int t = 0; t < objs.length; t++) {
			DataObject dObj = selectedList.get(t);
			String id = String.valueOf(dObj.getId());
			columnElem = new Element(COLUMN);
			objName = String.valueOf(objs[t]);
			// When a translation is found, the column shows it and the translated text is also the
			// name used for the format lookup below.
			name = dict.get(objName);//Translation
			if (name != "") {
				columnElem.setText(name);
				objName = name;
			}
			else {

				columnElem.setText(objName);
			}
			//need a better place to find the format type
			format = "";
			try {
				format = ObjectTree.instance().getFormatString(objName);
				if (format.equals(""))
					format = ObjectTree.instance().getFormatString(id);

			}
			catch (PssInternalException exp) {//need to log into file
			}
			//end of the format
			columnElem.setAttribute(FORMAT, format);
			rowElem.addContent(columnElem);
		}
		mainNode.addContent(rowElem);
	}

	/**
	 * Builds one data row from results index j. Its cells are named COLUMN, or, when useColName is
	 * set, named after the translated header text at the same position.
	 */
	private Element getRowDataElement(ArrayList<Object[]> list, int j, SimpleDictionary dict, boolean useColName) {
		String name;
		Object[] objs = list.get(j);
		Object[] headerObjs = list.get(0);

		Element rowElem = new Element(ROW);

		for (int k = 0; k < objs.length; k++) {
			Element columnElem;
			// Element names must be legal XML names, so with useColName a header or translation
			// containing spaces or other illegal characters makes the JDOM constructor throw.
			if (useColName) {
				String objName = String.valueOf(headerObjs[k]);
				name = dict.get(objName);//Translation
				if (name != "") {
					columnElem = new Element(name);
				}
				else {
					columnElem = new Element(objName);
				}
			}
			else
				columnElem = new Element(COLUMN);
			// Cells go through String.valueOf, so a null cell is written as the text "null".
			columnElem.setText(String.valueOf(objs[k]));
			rowElem.addContent(columnElem);
		}
		return rowElem;
	}

	/**
	 * A new DictionaryManager and SimpleDictionary are built per call; addContent calls it once
	 * per rendered subreport.
	 */
	private SimpleDictionary getDictionary(String language) {
		DictionaryManager udrDictionaryMgr = new DictionaryManager();
		SimpleDictionary dict = new SimpleDictionary();
		dict.setDict(language, "udrTxtResource.xml", true, udrDictionaryMgr);
		return dict;
	}


	/**
	 * Converts each saved subreport element into an output subreport element. Its name, sum_level
	 * and optional id are copied, and its select, sort and filter rows become selection, order and
	 * filter, plus the query when isQuery is set. A subreport whose select child has no children
	 * is skipped, so the returned list can be shorter than the input.
	 */
	protected List<Element> buildSubListElements(List<Element> subRepList, boolean isQuery)
	{

		int size = subRepList.size();
		Element index, subreport, selectionElem, select, orderElem, sort, filterElem, filter, query;
		List<Element> selectRows;
		List<Element> list = new ArrayList<Element>(size);
		int numberOfOpens, numberOfCloses;

		for(int i = 0; i < size; i++)
		{
			// Each input element must have a select child, because its children are counted
			// without a null check.
			index = subRepList.get(i);
			subreport = new Element(UDR_SUBREPORT);
			subreport.setAttribute(NAME, index.getAttributeValue(NAME));
			subreport.setAttribute(SUMLEVEL, index.getAttributeValue(SUMLEVEL));
			if(index.getAttributeValue(ID)!=null)
				subreport.setAttribute(ID, index.getAttributeValue(ID));
			//select -> selection
			selectionElem = new Element(SELECTION);

			select = index.getChild(SELECT);
			// sort and filter are processed only inside this branch, so they are ignored for
			// subreports with an empty selection.
			if(((List<Element>)select.getChildren()).size() != 0)
			{
				selectRows = XmlUtility.getChildren(select);
				for(int j=0; j < selectRows.size(); j++)
				{
					Element row = selectRows.get(j);
					Element object = new Element(OBJECT);
					// Each select row must carry NODE_ID, NODE_NAME and TOOL_TIP children; their
					// text becomes the object's attributes.
					object.setAttribute(ID, row.getChild("NODE_ID").getText());
					object.setAttribute(NAME, row.getChild("NODE_NAME").getText());
					object.setAttribute(TOOL_TIP, row.getChild("TOOL_TIP").getText());
					selectionElem.addContent(object);
				}
				subreport.addContent(selectionElem);

				//sort -> order
				orderElem = new Element(ORDER);
				sort = index.getChild(SORT);
				selectRows = XmlUtility.getChildren(sort);
				for(int k = 0; k < selectRows.size(); k++)
				{
					Element row = selectRows.get(k);
					Element object = new Element(OBJECT);
					// Only sort rows whose SORT text is exactly "true" enter the order list, so an
					// unsorted column is dropped rather than written with a direction.
					if(row.getChild("SORT").getText().equals(TRUE))
					{
						object.setAttribute(ID, row.getChild("NODE_ID").getText());
						object.setAttribute(NAME, row.getChild("NODE_NAME").getText());
						object.setAttribute(TOOL_TIP, row.getChild("TOOL_TIP").getText());
						String asc = row.getChild("ASCENDING").getText();
						// ASCENDING text "102" maps to "asc"; every other value, empty text
						// included, maps to "desc".
						if(asc.equals("102"))
							asc = "asc";
						else
							asc = "desc";
						object.setAttribute(ORDER, asc);
						orderElem.addContent(object);
					}
				}
				subreport.addContent(orderElem);

				//filter -> filter
				filterElem = new Element(UDR_FILTER);
				filter = index.getChild(FILTER);
				selectRows = XmlUtility.getChildren(filter);
				// Filter rows are grouped by counting parenthesis characters, taken as the text
				// length of OPEN and CLOSE. A group is handed to buildCondition as soon as the
				// counts match. For example, a row with OPEN "(" followed by a row with CLOSE ")"
				// gives counts 1/0 and then 1/1, so both go together.
				numberOfOpens = 0;
				numberOfCloses = 0;
				List<Element> rowList = new ArrayList<Element>();
				for(int g = 0; g < selectRows.size(); g++)
				{
					Element row = selectRows.get(g);
					// The last filter row's LOGIC text is cleared in the source element itself, so
					// the final condition carries an empty operator.
					if(g == (selectRows.size()-1))
						row.getChild("LOGIC").setText("");
					String open = row.getChild("OPEN").getText();
					numberOfOpens+=open.length();
					String close = row.getChild("CLOSE").getText();
					numberOfCloses+=close.length();
					rowList.add(row);
					// A row with no parentheses balances on its own and forms a one-row group.
					// Rows still unbalanced when the loop ends are never passed on and do not
					// appear in the output.
					if(numberOfOpens==numberOfCloses)
					{
						buildCondition(rowList, filterElem);
						rowList.clear();
						numberOfOpens=0;
						numberOfCloses=0;
					}
				}
				subreport.addContent(filterElem);
				// The query element is detached from the source before being added, because a JDOM
				// element can have only one parent. An empty query stays where it is.
				if(isQuery)
				{
					query = index.getChild(QUERY);
					if(query!=null && query.getText().length()>0)
					{
						index.removeContent(query);
						subreport.addContent(query);
					}
				}
				list.add(subreport);
			}
		}
		return list;
	}

	/**
	 * Recursively turns one balanced group of filter rows into nested condition elements and
	 * consumes the list as it goes. Each leading OPEN character opens one nesting level. A row
	 * without OPEN becomes an expression, and its CLOSE length decides how many levels up both its
	 * LOGIC operator and the remaining rows go.
	 */
	private void buildCondition(List<Element> rows, Element elem)
	{
		//the criteria can be in one of 2 forms:
		//NODE_ID types: leaf=node.LEAF, string=string, int=int
		///OPER= = != like
		//NODE_NAME LEAF_NAME only type string
		//VALUE=value new Type type cnt=int string=string
		//LOGIC
		//1. name=value AND (name=value OR name=value)
		//2. (name=value AND name=value) OR name=value
		Element cond = new Element("condition");
		Element exp = new Element("expression");

		// Only the head row is handled per call; the list shrinks by one row or by one OPEN
		// character each time, which bounds the recursion.
		Element row = rows.get(0);
		String open = row.getChild("OPEN").getText();
		String close = row.getChild("CLOSE").getText();
		String type = row.getChild("TYPE").getText();
		String datatype = "string";
		// datatype defaults to "string" when the row has no DATATYPE child; the TYPE child, by
		// contrast, is required.
		if(row.getChild("DATATYPE")!=null)
			datatype = row.getChild("DATATYPE").getText();
		// Empty OPEN means this row is a plain comparison at the current level.
		if(open.equals(""))
		{
			exp.setAttribute("type", type);
			exp.setAttribute("datatype",datatype);
			exp.setAttribute("operand1",row.getChild("NODE_ID").getText());
			exp.setAttribute("operand1_name",row.getChild("NODE_NAME").getText());
			exp.setAttribute(TOOL_TIP, row.getChild("TOOL_TIP").getText());
			String oper = row.getChild("OPER").getText();
			String value = row.getChild("VALUE").getText();
			//replace the string wildcard * to oracle wildcard %
			value = value.replace('*','%');
			String val = "";
			exp.setAttribute("operator", oper);
			if(datatype.equals("time"))
			{
				// Timestamp.valueOf needs the JDBC "yyyy-mm-dd hh:mm:ss[.f]" form and throws
				// IllegalArgumentException otherwise. toString always adds a fraction such as
				// ".0", which is cut before the value is wrapped in the to_date escape.
				Timestamp ts = Timestamp.valueOf(value);
				String time = ts.toString();
				if(time.lastIndexOf('.')!= -1)
					time = time.substring(0,time.lastIndexOf('.'));
				val = "{pss to_date('"+time+"','YYYY-MM-DD HH24:MI:SS')}";
			}
			else
			{
				// Check if there are single quote character(s) in the value which will cause SQL error!
				if(value.indexOf("'") != -1 )
				{
					// escape each ' as ''
					value = value.replaceAll("'","''");
				}

				// IN and NOT IN split the value on commas and quote each trimmed token, so "a, b"
				// becomes ('a','b'). The value needs at least one token, because the first
				// nextToken is unguarded.
				if(oper.equals("IN") || oper.equals("NOT IN"))
				{
					StringTokenizer tokens = new StringTokenizer(value, DELIMITER);
					val = "('"+tokens.nextToken().trim()+"'"; // get first 'value'
					String token;
					// get the rest of the token(s)
					while(tokens.hasMoreTokens())
					{
						token = tokens.nextToken().trim();
						val += ",'"+token+"'";
					}
					val += ")";
				}
				else if(!type.equals("cnt")&&value.length()>0)// open the quotes for the non number type
					val = "'" + value.trim() + "'";
				else if(value.length()>0)// number type: written out as a plain numeric literal
					val = new BigDecimal(value.trim()).toPlainString();
				else
					val = value;
			}
			// operand2 ends up in one of several forms: a to_date escape, a quoted IN list, 'text'
			// for non-"cnt" types, a plain BigDecimal literal for "cnt" (where "1E3" becomes
			// "1000" and non-numeric text throws NumberFormatException), or "" for an empty value.
			exp.setAttribute("operand2",val);
			cond.addContent(exp);
			elem.addContent(cond);
			// Removing the row is what lets the recursive call below move on to the next row.
			rows.remove(row);
			int len = close.length();
			// Each CLOSE character moves one level up from this condition, so after ")" the LOGIC
			// operator is set on the enclosing group rather than on this expression.
			Element logic = cond;
			while(len>0)
			{
				logic = (Element) logic.getParent();
				len--;
			}
			// With no CLOSE, the operator lands on the new condition itself.
			logic.setAttribute("operator",(row.getChild("LOGIC").getText()));
			if(!rows.isEmpty())
			{
				// Later rows continue at the level left after closing, found by walking up
				// CLOSE-length parents from elem.
				Element tmp = elem;
				len = close.length();
				while(len>0)
				{
					tmp = (Element) tmp.getParent();
					len--;
				}
				buildCondition(rows, tmp);
			}
		}
		else
		{
			// The row is put back at the front with one OPEN character removed, and the rest is
			// built inside a new empty condition. For example, OPEN "((" yields two nested
			// conditions before the expression.
			rows.remove(row);
			elem.addContent(cond);
			open = open.substring(1);
			row.getChild("OPEN").setText(open);
			rows.add(0, row);
			buildCondition(rows, cond);
		}
	}


	/**
	 * Builds one UI tab element from the parameters, dispatching on each parameter's type code:
	 * combo lists, hour groups, checkboxes, radio groups with dates or numbers, a checkbox with a
	 * number, a list-of-values input, and plain text inputs. Parameters normally get their own
	 * group. Radio types whose data names the same radio group share one group element. Order
	 * matters, because durations set by earlier radio fields in a group fill in later ones whose
	 * value is empty or "0".
	 */
	protected Element buildTabElement(String tabName, ArrayList<Parameter> list,ParameterList parList,
			Map<String, Object> paramMap, Report rep,MultiLevelDictionary repDict) throws ParseException
	{
		// Keyed by radio group id (the parameter's data), holding a duration in days; it lives
		// only for this call.
		HashMap<String, Integer> defaultTimeData = new HashMap<String, Integer>();
		Element tab = new Element(tabName);
		Element group = null, row = null;
		for(Parameter param : list)
		{
			//Convert the wildcard string to the one used by UI
			String value = param.getRealValue();
			boolean isConvert = param.isConvert();
			// Reverses the wildcard mapping buildCondition applies, so a stored "ab%" shows as
			// "ab*" for parameters marked for conversion.
			if(isConvert && (value.indexOf("%")!=-1))
				value = value.replace('%','*');
			// end of wildcard conversion

			//  id and type as received
			String paramName = param.getName();
			String paramType = param.getType();

			ArrayList<String> showList = param.getSplitShowName(repDict, paramMap);
			//  data for min max
			double maxValue = param.getMaxValue();
			double minValue = param.getMinValue();

			//  list of values
			Object[] paramObj = param.getListOfValues();

			//  used for radio selection
			String paramData = param.getData();


			//  every param gets own group
			group = new Element("group");
			// Group ids take the form "group_<name>"; the dependency set in the
			// checkbox-with-number branch points at these ids.
			group.setAttribute(ID,"group_"+paramName);

			//  every param gets a single row
			row = new Element("row");

			//List-Item
			if(paramType.equals(LIST)||paramType.equals(TESTBOX))
			{
				// L and B parameters render the same way, as combo rows typed L.
				row.setAttribute("type", LIST);
				if(showList.size()>=2)
				{
					row.setAttribute("prefix", (showList.get(0)));
					row.setAttribute("suffix", (showList.get(1)));
				}
				else if(showList.size()>0)
				{
					row.setAttribute("prefix", (showList.get(0)));
					row.setAttribute("suffix", "");
				}
				Element combo = new Element(COMBO);
				combo.setAttribute(ID,paramName);

				//set the value of the combo from the list of values
				Element item  = null;
				// selectedIndex stays 0 when the current value matches no entry, so the first item
				// shows as chosen.
				int select = 0;
				for(int j=0; j<paramObj.length; j++)
				{
					item = new Element(ITEM);
					item.setAttribute(ID,(String)(paramObj[j]));
					if(((String)(paramObj[j])).equals(value))
						select = j;
					// Items are translated through a "$TC{${value}}" key and fall back to the raw
					// value when the dictionary returns nothing.
					String translate = "$TC{${"+(String)(paramObj[j])+"}"+"}";
					String text = repDict.get(translate,paramMap, null);
					if(text != null && text.length() > 0)
						item.setText(text);
					else
						item.setText((String)(paramObj[j]));
					combo.addContent(item);
				}
				combo.setAttribute(SELECTINDEX, String.valueOf(select));
				//add the combo to row and add the row to group
				row.addContent(combo);
				group.addContent(row);
				tab.addContent(group);
			}
			else if(paramType.equals(VLIST))
			{
				//set the row type on this case it's list
				row.setAttribute("type", LIST);

				//set the prefix and the suffix of the row
				if(showList.size()>=2)
				{
					row.setAttribute("prefix", (showList.get(0)));
					row.setAttribute("suffix", (showList.get(1)));
				}
				else if(showList.size()>0)
				{
					row.setAttribute("prefix", (showList.get(0)));
					row.setAttribute("suffix", "");
				}
				Element combo = new Element(COMBO);
				combo.setAttribute(ID,paramName);

				//set the value of the combo
				int hourGroups[] = HourGroups.getInstance().getIds();
				Element item  = null;
				int select = 0;
				// A leading "All" item with id "0" shifts every hour group by one, so a value
				// equal to the second hour group id gives selectedIndex 2. A value that matches
				// nothing selects "All".
				item = new Element(ITEM);
				item.setAttribute(ID,"0");
				item.setText(repDict.getTranslatedStr( "All" ) );
				combo.addContent(item);
				for(int j=0; j<hourGroups.length; j++)
				{
					item = new Element(ITEM);
					item.setAttribute(ID,String.valueOf(hourGroups[j]));
					if( String.valueOf(hourGroups[j]).equals( value ) )
						select = j+1;
					String text = HourGroups.getInstance().getNameById(hourGroups[j]);
					StringBuffer translateText = new StringBuffer( repDict.getTranslatedStr(text) );
					// An empty translation falls back to the raw hour group name.
					if ( translateText.length() == 0 )
					{
						item.setText(text);
					}
					else
					{
						// Only the first character of the translation is upper-cased; the rest is
						// kept as returned.
						String c = translateText.substring(0, 1);
						translateText.replace(0, 1, c.toUpperCase());
						item.setText(translateText.toString());
					}
					combo.addContent(item);
				}
				combo.setAttribute(SELECTINDEX, String.valueOf(select));
				//add the combo to row and add the row to group
				row.addContent(combo);
				group.addContent(row);
				tab.addContent(group);
			}
			//Checks-Boxes
			else if(paramType.equals(CHECKS))
			{

				//set type and prefix
				row.setAttribute("type", CHECKS);
				if(showList.size()>0)
					row.setAttribute("prefix", (showList.get(0)));
				//if real value is True/False create a checkbox
				if(value.equals(TEXT)||value.equals(CHECKBOXES))
				{
					// A value of "T" or "F" gives one checkbox, checked or unchecked. Any other
					// value is a comma list of options, each becoming its own checkbox.
					Element checkbox = new Element(CHECKBOX);
					checkbox.setAttribute(ID,paramName);
					if(value.equals(CHECKBOXES))
						checkbox.setAttribute(SELECTED, FALSE);
					else
						checkbox.setAttribute(SELECTED, TRUE);
					row.addContent(checkbox);
				}
				else
				{
					// The checked options come from the first G-type parameter whose data equals
					// this parameter's name. Without one, both strings stay "", ids start with
					// "_checkbox_" and every box is unchecked.
					String counters = "";
					String checkListName = "";
					Parameter p = null;
					// get  real value of checkboxes
					for(int j = 0; j < parList.getParams().size(); j++)
					{
						p = parList.getParams().get(j);
						if(p.getType().equals(CHECKSLIST) && p.getData().equals(paramName))
						{
							counters = p.getRealValue();
							checkListName = p.getName();
							break;
						}
					}
					//make the checkboxes by getting the data from the dictionary
					StringTokenizer tokens = new StringTokenizer(value, DELIMITER);
					String token;
					StringTokenizer tokens2;
					// get the rest of the token(s)
					while(tokens.hasMoreTokens())
					{
						token = tokens.nextToken();
						// For value "a,b" with counters "b" in list "L1", this gives L1_checkbox_a
						// unchecked and L1_checkbox_b checked.
						Element checkbox = new Element(CHECKBOX);
						String translate = "$TC{${"+token+"}"+"}";
						checkbox.setAttribute(CAPTION, repDict.get(translate,null,null));
						checkbox.setAttribute(ID, checkListName + "_" + CHECKBOX + "_" + token);
						// The counters string is re-tokenized for every option, because a
						// StringTokenizer cannot be rewound.
						tokens2 = new StringTokenizer(counters, DELIMITER);
						String counterToken;
						while(tokens2.hasMoreTokens())
						{
							counterToken = tokens2.nextToken();
							if(counterToken.equals(token))
							{
								checkbox.setAttribute(SELECTED, TRUE);
								break;
							}
						}
						if(checkbox.getAttribute(SELECTED)==null)
							checkbox.setAttribute(SELECTED, FALSE);
						row.addContent(checkbox);
					}
				}
				group.addContent(row);
				tab.addContent(group);
			}
			//Radio-Button/Date-Time-Range
			else if(paramType.equals(RADIODATE))
			{
				// Looks for a group already in the tab whose radio group id equals this
				// parameter's data; the first field of a radio group creates it and later fields
				// append rows to it.
				boolean newGroup = true;
				Element groupElement = null;
				// When no group matches, groupElement is left holding the last group scanned,
				// which is why later steps test newGroup and not only groupElement.
				List<Element> groupList = XmlUtility.getChildren(tab, GROUP);
				for(int j=0; j<groupList.size(); j++)
				{
					groupElement = groupList.get(j);
					if((groupElement.getAttribute(GROUPID)!=null)&&groupElement.getAttributeValue(GROUPID).equals(paramData))
					{
						newGroup = false;
						break;
					}
				}
				// a new Group
				if(newGroup)
				{
					// The prefix is shown only on the first row of a radio group.
					group.setAttribute(GROUPID, paramData);
					if(showList.size()>0)
						row.setAttribute("prefix", (showList.get(0)));
					if(value != null && value.length()> 0 && !value.equals("0"))
						group.setAttribute(SELECTID, "radio_"+paramName);
				}
				else
				{
					// A non-empty value other than "0" marks this field's radio as the group's
					// selected one; a later field with such a value overrides an earlier one.
					if(groupElement!=null&&value != null && value.length()> 0 && !value.equals("0"))
						groupElement.setAttribute(SELECTID, "radio_"+paramName);
				}

				//Get the default value of the subsequent time/date from the first and set it where needed
				if( value!= null && value.length()> 0 && !value.equals("0") )
				{
					// The value is "from,to", parsed with PsDateFormat; the comma is required,
					// since indexOf returning -1 would break the substring.
					int index = value.indexOf(",");
					Timestamp fromDate = PsDateFormat.parse(value.substring(0,index));
					Timestamp endDate =  PsDateFormat.parse(value.substring(index+1));
					long milli = endDate.getTime() - fromDate.getTime();
					// Whole days, rounded down by integer division, so a gap of 14 days and a few
					// hours still counts as 14.
					int daysNum = (int)(milli/86400000L);//the number of days between the dates
					defaultTimeData.put(paramData,new Integer(daysNum));
					if(groupElement!=null&&!newGroup)
					{
						// getChild returns the group's first row, which must have the COMBO and
						// INPUT of a radio-with-number field; that input is rewritten to match
						// this date range.
						Element lastRow = groupElement.getChild(ROW);
						Element monthOrDay = lastRow.getChild(COMBO);
						Element date = lastRow.getChild(INPUT);
						List<Element> items = monthOrDay.getChildren();
						String selected = "";
						// The combo's selectedIndex, as a string, is matched against the position
						// of each item to find the unit that is currently chosen.
						String selIndex = monthOrDay.getAttributeValue(SELECTINDEX);
						for(int f=0; f<items.size(); f++)
						{
							Element item = items.get(f);
							if(String.valueOf(f).equals(selIndex))
							{
								selected = item.getAttributeValue(ID);
								break;
							}
						}
						String lValue = "";
						// The unit is the id of the combo item at the combo's selectedIndex. Any
						// unit other than "Days" is treated as weeks, for example 14 days becomes 2.
						if(selected.equals("Days"))
							lValue = String.valueOf(daysNum);
						else
							lValue = String.valueOf(daysNum/7);
						date.setAttribute(VALUE, lValue);
					}
				}
				// if value = 0 set it to the same duration like as the last customized parallel field!
				else if( defaultTimeData.get(paramData)!=null )
				{
					// An empty or "0" value inherits the group's stored duration as a range that
					// ends yesterday. With 7 days the end is one day ago and the start eight days
					// ago.
					int daysNum = defaultTimeData.get(paramData).intValue();
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.DATE, -1);
					Date endDate =  cal.getTime();
					String end = PsDateFormat.format(endDate);
					cal.add(Calendar.DATE, -1*daysNum);
					Date fromDate =  cal.getTime();
					String from = PsDateFormat.format(fromDate);;
					value = from+","+end;
				}

				//set type
				row.setAttribute("type", RADIODATE);

				//Get caption perfix
				Element radio = new Element(RADIO);
				// Radio ids take the form "radio_<name>", matching the SELECTID values set above.
				radio.setAttribute(ID,"radio_"+paramName);
				if(showList.size()>=2)
					radio.setAttribute(CAPTION, (showList.get(1)));
				row.addContent(radio);
				// A third display string, when present, is shown between the radio and the date.
				if(showList.size()>=3)
					row.setAttribute("middle", (showList.get(2)));

				//Get Date Text
				Element date = new Element(DATE);
				date.setAttribute(ID,paramName);
				date.setAttribute(VALUE,value);
				row.addContent(date);

				// A field joining an existing group adds only its row there; the group element
				// created for it in this iteration is dropped.
				if(newGroup)
				{
					group.addContent(row);
					tab.addContent(group);
				}
				else if(groupElement!=null)
				{
					groupElement.addContent(row);
				}
			}
			//Radio-Button/Number-Field
			else if(paramType.equals(RADIOS))
			{
				// The same group lookup as the date variant, used here for a radio with a number
				// field and a unit combo.
				boolean newGroup = true;
				Element groupElement = null;
				List<?> groupList = tab.getChildren(GROUP);
				for(int j=0; j<groupList.size(); j++)
				{
					groupElement = (Element)groupList.get(j);
					if((groupElement.getAttribute(GROUPID)!=null)&&groupElement.getAttributeValue(GROUPID).equals(paramData))
					{
						newGroup = false;
						break;
					}
				}
				// a new Group
				if(newGroup)
				{
					// The first field of a radio group creates the group, takes the prefix, and
					// marks itself selected when it has a value.
					group.setAttribute(GROUPID, paramData);
					if(showList.size()>0)
						row.setAttribute("prefix", (showList.get(0)));
					if(value != null && value.length()> 0 && !value.equals("0"))
						group.setAttribute(SELECTID, "radio_"+paramName);
				}
				else
				{
					if(groupElement!=null&&value != null && value.length()> 0 && !value.equals("0"))
						groupElement.setAttribute(SELECTID, "radio_"+paramName);
				}
				//set type
				row.setAttribute("type", RADIOS);

				//Get caption perfix
				Element radio = new Element(RADIO);
				radio.setAttribute(ID,"radio_"+paramName);
				if(showList.size()>=2)
					radio.setAttribute(CAPTION, (showList.get(1)));
				row.addContent(radio);

				//Get number combo
				Element combo = new Element(COMBO);
				combo.setAttribute(ID,paramName+"Type");
				// A parameter named "<name>Type" must exist in parList; its real value is the
				// unit, and "Days" is the only value treated as days.
				Parameter p = parList.getItem(paramName+"Type");
				String pValue = p.getRealValue();
				Element item  = null;
				int select = 0;
				for(int j=0; j<paramObj.length; j++)
				{
					item = new Element(ITEM);
					item.setAttribute(ID,(String)(paramObj[j]));
					if(((String)(paramObj[j])).equals(pValue))
						select = j;
					String translate = "$TC{${"+(String)(paramObj[j])+"}"+"}";
					item.setText(repDict.get(translate,null, null));
					combo.addContent(item);
				}
				combo.setAttribute(SELECTINDEX, String.valueOf(select));

				//Get the default value of the subsequent time/date from the first and set it where needed
				if( value != null && value.length()> 0 && !value.equals("0"))
				{
					// The value is a whole count; "Days" keeps it as days and any other unit
					// multiplies by 7, so "3" weeks is stored as 21.
					int num = Integer.parseInt(value);;
					if(pValue.equals("Days"))
						defaultTimeData.put(paramData,new Integer(num));
					else
					{
						num *=7;
						defaultTimeData.put(paramData,new Integer(num));
					}
					if(groupElement!=null&&!newGroup)
					{
						// Rewrites the date of the group's first row with a range ending now,
						// rather than yesterday as in the date branch, that starts num days
						// earlier.
						String lastValue = "";
						Element lastRow = groupElement.getChild(ROW);
						Element date = lastRow.getChild(DATE);

						Calendar cal = Calendar.getInstance();
						Date endDate =  cal.getTime();
						String end = PsDateFormat.format(endDate);
						cal.add(Calendar.DATE, -1*num);
						Date fromDate =  cal.getTime();
						String from = PsDateFormat.format(fromDate);;
						lastValue = from+","+end;
						date.setAttribute(VALUE,lastValue);
					}
				}
				//get the default value from a customized parallel field!
				else if(defaultTimeData.get(paramData)!=null)
				{
					// An inherited duration is converted back to the unit, with weeks rounded
					// down: 14 days gives "2", and 10 days gives "1".
					int daysNum = defaultTimeData.get(paramData).intValue();
					if(pValue.equals("Days"))
						value = String.valueOf(daysNum);
					else
						value = String.valueOf(daysNum/7);
				}
				//Get number text
				Element input = new Element(INPUT);
				input.setAttribute(ID,paramName);
				input.setAttribute(VALUE,value);
				// minValue and maxValue are doubles here, so the rule reads like "int(1.0,52.0)";
				// inputs whose maximum is 1000 or more get the large size.
				input.setAttribute(CON,"int("+minValue+","+maxValue+")");
				if(maxValue >= 1000)
					input.setAttribute("size", "large");
				else
					input.setAttribute("size", "small");
				row.addContent(input);
				// The number input is added before the unit combo, so it comes first in the row.
				row.addContent(combo);

				if(newGroup)
				{
					group.addContent(row);
					tab.addContent(group);
				}
				else if(groupElement!=null)
				{
					groupElement.addContent(row);
				}
			}
			//Checkbox with number field
			else if(paramType.equals(CHECKBOXES))
			{
				//set type and suffix
				row.setAttribute("type", CHECKBOXES);
				// With one display string the suffix is blank and the string becomes the checkbox
				// caption instead.
				if(showList.size()>=2)
					row.setAttribute("suffix", (showList.get(1)));
				else if(showList.size()>0)
					row.setAttribute("suffix", "");

				Element checkbox = new Element(CHECKBOX);
				checkbox.setAttribute(ID,"checkbox_"+paramName);
				if(showList.size()>0)
					checkbox.setAttribute(CAPTION, (showList.get(0)));
				if(value != null && value.length()> 0 && !value.equals("0"))
					checkbox.setAttribute(SELECTED, TRUE);
				else
					checkbox.setAttribute(SELECTED, FALSE);
				// The dependency is added only when data names another parameter in this same list
				// and the report's technology is not "ALL". The result reads
				// "enabled_dep(group_<data>)".
				if(paramData != null && paramData.length() > 0 && !rep.getTechnology().equals(ALL_APPTIERS) )
				{
					for(int k = 0; k < list.size(); k++)
					{
						Parameter par = list.get(k);
						if(par.getName().equals(paramData))
						{
							checkbox.setAttribute(DEPEND, "enabled_dep("+"group_"+paramData+")");
							break;
						}
					}
				}
				row.addContent(checkbox);
				//Get number text
				Element input = new Element(INPUT);
				input.setAttribute(ID,paramName);
				input.setAttribute("size", "large");
				// A value of "0" or null both leaves the checkbox unchecked and shows an empty
				// number field.
				if(value == null || value.equals("0"))
					value = "";
				input.setAttribute(VALUE,value);
				input.setAttribute(CON,"float("+minValue+","+maxValue+")");
				row.addContent(input);
				group.addContent(row);
				tab.addContent(group);
			}
			else if(paramType.equals(LOV))
			{
				// The LOV row gets the same prefix/suffix handling as plain text rows, plus an
				// entity plural label.
				row.setAttribute("type", LOV);

				if(showList.size()>=2)
				{
					row.setAttribute("prefix", (showList.get(0)));
					row.setAttribute("suffix", (showList.get(1)));
				}
				else if(showList.size()>0)
				{
					row.setAttribute("prefix", (showList.get(0)));
					row.setAttribute("suffix", "");
				}

				// paramMap must hold an "instancePlural" entry; its text is used as the dictionary
				// key to translate.
				String instPlural = repDict.get((String)(paramMap.get("instancePlural")),paramMap, null);

				row.setAttribute("entityPlural",instPlural);

				Element input = new Element(INPUT);
				input.setAttribute(ID,paramName);
				input.setAttribute(VALUE,value);
				// set the type and size of the input
				if(paramType.equals(INTEGER))
				{
					input.setAttribute(CON,"int("+(int) minValue+","+(int) maxValue+")");
					if(maxValue < 1000)
						input.setAttribute("size", "small");
					else
						input.setAttribute("size", "large");
				}
				else if(paramType.equals(FLOAT))
				{
					input.setAttribute(CON,"float("+minValue+","+maxValue+")");
					input.setAttribute("size", "large");
				}
				else//type=T, string
				{
					input.setAttribute("size", "large");
				}
				row.addContent(input);

				group.addContent(row);
				tab.addContent(group);
			}
			//TEXT-Fields
			else
			{
				// Any type code not handled above is rendered as a text row.
				row.setAttribute("type", TEXT);
				if(showList.size()>=2)
				{
					row.setAttribute("prefix", (showList.get(0)));
					row.setAttribute("suffix", (showList.get(1)));
				}
				else if(showList.size()>0)
				{
					row.setAttribute("prefix", (showList.get(0)));
					row.setAttribute("suffix", "");
				}

				Element input = new Element(INPUT);
				input.setAttribute(ID,paramName);
				input.setAttribute(VALUE,value);
				if(paramType.equals(INTEGER))
				{
					input.setAttribute(CON,"int("+(int) minValue+","+(int) maxValue+")");
					if(maxValue < 1000)
						input.setAttribute("size", "small");
					else
						input.setAttribute("size", "large");
				}
				else if(paramType.equals(FLOAT))
				{
					input.setAttribute(CON,"float("+minValue+","+maxValue+")");
					input.setAttribute("size", "large");
				}
				else//type=T, string
				{
					input.setAttribute("size", "large");
				}
				row.addContent(input);
				group.addContent(row);
				tab.addContent(group);
			}
		}
		return tab;
	}

	/**
	 * Sends one tree request, for environment 2534 in cross-apptier mode, as user "0" and prints
	 * the response XML, or the stack trace on failure.
	 */
	public static void main(String args[]) {
		try {
			UDRPortletsTreeRequest udrRequest = new UDRPortletsTreeRequest();
			Element request = new Element(REQUEST);
			request.setAttribute(ID, "GetTree");
			request.setAttribute(ENVID, "2534");
			// Passing CROSSAPPTIER_ID as the apptier makes a requester that calls setContextId use
			// the environment id as its context.
			request.setAttribute(APPTIERID, "-88");
			request.setAttribute(NAME, "GetTree");
			request.setAttribute(LANGUAGE, "en");
			request.setAttribute(CODE, "fs-gui");
			request.setAttribute("product","FS/FP");
			try {
				Element response = udrRequest.getResponse(request, "0");

				XMLOutputter xmlout = new XMLOutputter();
				System.out.println(xmlout.outputString(response));
			}
			catch (Exception exp) {
				exp.printStackTrace();
			}
		}
		catch (Exception exp) {
			exp.printStackTrace();
		}
	}

}
