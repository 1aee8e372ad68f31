/*
 * Answers a request that names several reports with the parameters they have in common, grouped
 * into tabs. Each param element's report id is added to a comma list and to OR conditions, and the
 * FROM clause builder splices these into one SQL query. Only rows whose count equals the number of
 * reports are kept. ParameterList turns those parameter ids and prompts into Parameter objects,
 * and the displayable ones are sorted by tab id into general, time and filter tabs. The report
 * from the last param supplies the mail distribution. Any failure returns early with its own error
 * element, and success ends with code 0.
 */
package com.sydalia.fs.view.server;

import com.sydalia.fs.loc.DictionaryManager;
import com.sydalia.fs.loc.MultiLevelDictionary;
import com.sydalia.fs.shared.HourGroups;
import com.sydalia.fs.shared.Parameter;
import com.sydalia.fs.shared.ParameterList;
import com.sydalia.fs.shared.Report;
import com.sydalia.fs.shared.ReportLister;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.PWUtil;
import com.sydalia.fs.util.ReportUtil;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class GetMultiProperties extends AbstractRequester
{
	
	/**
	 * A list of all parameters recieved.
	 */
	protected ParameterList allParList=null;
	/**
	 * A list of all available filters.
	 */
	protected ArrayList<?> allFilterArray=new ArrayList<Object>();
	/**
	 * A list of all available time parameters.
	 */
	protected ArrayList<?> allTimeArray=new ArrayList<Object>();
	/**
	 * A list of all available optional and mandatory parameters and prompts for all chosen reports
	 */
	protected ArrayList<Object[]> joinedParameters = new ArrayList<Object[]>();

	/**
	 * A list of all existing reports and details.
	 */
	protected ArrayList<?> reportInfromation=new ArrayList<Object>();

	/**
	 * a map of all the report parameters.
	 */
	protected Map<String, Object> paramMap=null;
	/**
	 * The selected report
	 */
	protected Report rep=null;
	/**
	 * a dictionary for selected reoport
	 */
	protected MultiLevelDictionary repDict=null;

	/**
	 * Comma-separated report ids, for example "10 , 12" for reports 10 and 12. It fills the IN
	 * list of the parameter subquery.
	 */
	private String reportIdList = null;
	/**
	 * OR chain on the per-report prompt table, for example " pv.FSPV_FSRP_ID = 10 or
	 * pv.FSPV_FSRP_ID = 12". The next two fields hold the same chain on the group alias rg, for
	 * the two group-based branches of the prompt subquery.
	 */
	private String reportIdCondition = null;
	private String groupReportCondition = null;
	private String groupReportConditionAlt = null;
	
	// Join parameters including mandatory and optional ones and prompts
	private String selectJoinedParameters = "select parameter.FSRA_ID, prompt.FSPV_PROMPT_TEXT, count(*)";
	/**
	 * Ties the outer-joined rows back to PS_FSRA_REPORT_PARAMETERS and groups them per parameter
	 * and prompt text, so count(*) tells how many rows carried that pair. Ordering by tab and then
	 * index keeps parameters in display order.
	 */
	private String groupingJoinedParamters = " WHERE parameter.FSRA_ID=fsra.FSRA_ID " +
			"group by fsra.FSRA_TAB_ID,fsra.FSRA_INDEX, parameter.FSRA_ID, prompt.FSPV_PROMPT_TEXT  order by fsra.FSRA_TAB_ID,fsra.FSRA_INDEX";


	/**
	 * The code associated with this API call.
	 * @param request The request XML element
	 * @param userId The user id
	 * @return The response element
	 */
	@Override
	public Element getResponse (Element request, String userId) throws PssInternalException 
	{
		// Number of param elements read. Each row's count is compared with it to keep only
		// parameters shared by every chosen report.
		int reportCount = 0;
		String envId		= null;
		String ctxId 		= null;
		String reportId = null;
		String language = "en";
		ArrayList<Object[]> reportList = new ArrayList<Object[]>();
		int reportCounter = 0;
		
		ResultSet rs = null;
		Connection con = null;
		Statement stmt = null;

		
		// Get the request id
		String id = request.getAttributeValue("id");

		// Get the request params
		Element params = request.getChild("params");
		
		List<?> paramList = params.getChildren("param");
		
		Element paramElement = null;
		Element response = new Element("response");
		response.setAttribute("id", id);

		for (int counter=0; counter < paramList.size(); counter++) {
			paramElement = (Element)paramList.get(counter);
			envId     = paramElement.getChild("env_id").getText();
			ctxId     = paramElement.getChild("apptier").getText();

			reportId  = paramElement.getChild("report_id").getText();
			language  = paramElement.getChild("lang").getText();
			
			reportList.add(reportCounter++, new Object[]{envId, ctxId, reportId});
			
			ForesightLogger.log(ForesightLogger.DEBUG, "2520001", "Getting report parameters for report id: " + reportId, new Object[] {reportId});
			// Rebuilt on every param, so the last param's language decides the dictionary. That
			// same last language also goes to the ReportLister below.
			repDict = new MultiLevelDictionary();
			repDict.setDict(language, DictionaryManager.getTheDictionary());
			reportCount++;

			// create parameters for thwe reportt
			if(reportIdList == null)
			{
				// The first id starts each string without a separator. Later ids are appended with
				// a comma or an OR.
				reportIdList = reportId;
				reportIdCondition = " pv.FSPV_FSRP_ID = " + reportId;
				groupReportCondition = " rg.FSRG_FSRP_ID = " + reportId;
				groupReportConditionAlt = " rg.FSRG_FSRP_ID = " + reportId;
			}
			else
			{
				reportIdList += " , "+ reportId;
				reportIdCondition += " or  pv.FSPV_FSRP_ID = " + reportId;
				groupReportCondition += " or rg.FSRG_FSRP_ID = " + reportId;
				groupReportConditionAlt += " or  rg.FSRG_FSRP_ID = " + reportId;
			}
		}
		String errorCode = "0"; 
		
		ArrayList<Parameter> filterArray = new ArrayList<Parameter>();
		ArrayList<Parameter> timeArray = new ArrayList<Parameter>();
		ArrayList<Parameter> generalArray = new ArrayList<Parameter>();

		// Assembled from the fields the loop just filled, so getParametersQuery has to run after
		// the loop.
		String reportParameters = selectJoinedParameters + getParametersQuery() + groupingJoinedParamters;

		try
		{
			// report ids are concatenated into the query, so only plain numbers are accepted
			for (Object[] reportDetails : reportList)
			{
				// Accepts only an optional minus sign followed by digits. "12" passes, while "12
				// or 1=1" throws and ends in code 28019 through the catch below.
				if (!reportDetails[2].toString().trim().matches("-?\\d+"))
				{
					throw new IllegalArgumentException("Invalid report id: " + reportDetails[2]);
				}
			}

			// get all parameters parameters for all reports
			con = PWUtil.getPWConnection();
			stmt = con.createStatement();
			rs = stmt.executeQuery(reportParameters);
			while (rs.next())
			{
				// Example with reports 10 and 12: a parameter and prompt found for both give count
				// 2 and are kept, while one found only for report 10 gives 1 and is dropped.
				if(rs.getInt(3) == reportCount) // only the joine parameters for all reports
				{
					String promptText = "";
					// A null prompt is stored as an empty string, so each entry is {Integer id,
					// String prompt}.
					if(rs.getString(2) != null)
					{
						promptText = rs.getString(2);
					}

					joinedParameters.add(new Object[] {new Integer (rs.getInt(1)) , promptText});
				}
			}
		}
		catch (Exception exp)
		{
			ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520002", "Error while trying to get information for report id: " + reportId, new Object[] {reportId});
			errorCode = "28019";
			Element error = buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;	
		} 
		finally{
			// Closes in reverse order of opening and hands the connection back through
			// PWUtil.freePWConnection. Close failures are ignored so they never replace the
			// response being returned.
			try {
				if(rs!=null)rs.close();
				if(stmt!=null)stmt.close();
				if(con!=null)PWUtil.freePWConnection(con);
			} catch (Exception sqle) {}
		}

		ReportLister rl			= null;		
		try
		{
			rl 		= new ReportLister(language);
			// ctxId and reportId still hold the last param's values. This report, and therefore
			// the mail settings below, come from the last report in the request.
			rep = rl.getReport(ReportUtil.reportFileName(ctxId,reportId)); 
			allParList = ParameterList.getSpecificParameters(reportList, joinedParameters);
			
			paramMap = allParList.getParameterMap();
			int paramCount = allParList.getCount();
			
			for (int i = 0; i < paramCount; i++) 
			{
				Parameter item = allParList.getItem(i);
				
					// Only displayable items are shown. Tab ids other than F, T and G fall into no
					// tab.
					if (item.getIsDisplayable())
					{
						if(item.getTabID().equals("F"))
						{
							filterArray.add(item);	
						}
						else if(item.getTabID().equals("T"))
						{
							timeArray.add(item);
						}
						else if(item.getTabID().equals("G"))
						{
							generalArray.add(item);
						}
					}
			}
		} 
		catch (Exception exp)
		{
			ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520002", "Error while trying to get information for report id: " + reportId, new Object[] {reportId});
			errorCode = "28019";
			Element error = buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;	
		}

		// build the root elements
		Element report_name = new Element("report_name");
		String translateText = repDict.getTranslatedStr("ALLReportSelected");
		if(translateText.equals(""))
		{
			report_name.setText("All Reports Selected");
		}
		else
		{
			report_name.setText(translateText);
		}
		response.addContent(report_name);	
			
		// Build the  tab elements
		try{

			// Tabs are added in the order general, time, filter, and only when non-empty. Each
			// call gets the whole parameter list and map along with the tab's own items.
			if(!generalArray.isEmpty()){
				Element generalChild = buildTabElement("general",generalArray,allParList, paramMap, rep, repDict);
				response.addContent(generalChild);
			}

			if(!timeArray.isEmpty()){
				Element timeChild = buildTabElement("time",timeArray,allParList, paramMap, rep, repDict);
				response.addContent(timeChild);
			}

			if(!filterArray.isEmpty()){
				Element filterChild = buildTabElement("filter",filterArray,allParList, paramMap, rep, repDict);
				response.addContent(filterChild);
			}
		}
		catch(java.text.ParseException e)
		{
			ForesightLogger.log(e, ForesightLogger.SEVERE, "2520003", "Error while trying to parse the time parameters.", null);
			errorCode = "28015";
			Element error = buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;
		}
		
		Element distChild = new Element("distribution");
		try
		{
			// The send flag and the addresses come from rep. Each address is cast to String and
			// becomes an address child with a name attribute.
			String sendMail = rl.getReportSendMail(rep);
			distChild.setAttribute("send", sendMail);
			ArrayList<?> addressList = rl.getReportMailAddresses(rep);
			for (int i=0; i < addressList.size(); i++)
			{
				String data = (String) addressList.get(i);
				Element address = new Element("address");
				address.setAttribute("name", data);
				distChild.addContent(address);
			}
		}catch (Exception e)
		{
			ForesightLogger.log(e, ForesightLogger.SEVERE, "2520002", "Error while trying to get information for report id: " + reportId, new Object[] {reportId});
			errorCode = "28019";
			Element error = buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;	
		}
		response.addContent(distChild);
		// Success ends with an error element carrying code 0. Failure paths return earlier with
		// their own code.
		response.addContent(buildErrorElement(errorCode, null, null));
		return response; 
	}
	
	/**
	 * Prepares a map between each parameter and its value entered at the generator for later
	 * and easier use.
	 * @param parameterList - tyhe list of the parameters neede
	 * @return the map from parameter name to its value
	 */
	public Map<String, String> getParameterMap(ArrayList<?> parameterList) {
		// Maps each parameter name to a display value. For an hour_group parameter, "0" becomes
		// "All" and any other id becomes its hour group name. Other parameters use their real
		// value, with '%' replaced by '*' when isConvert is set, so "ab%" becomes "ab*". A later
		// entry with the same name overwrites an earlier one.
		Map<String, String> reportParameters = new HashMap<String, String>();
		for (int i=0; i < parameterList.size(); i++) {
				Parameter param = (Parameter) parameterList.get(i);
				String name = param.getName();
				ForesightLogger.log(ForesightLogger.DEBUG, "2520226", "Setting the value of the report parameter " + name + " to " + param, new Object[] {name, param});
				if (name.startsWith("hour_group")) {
					String hour_id = param.getRealValue();
					String hour_name = null;
					if (hour_id.equals("0")) {
						hour_name = "All";
					}
					else {
						// Integer.parseInt throws NumberFormatException on a non-numeric id, and
						// that exception leaves this method.
						hour_name = HourGroups.getInstance().getNameById(Integer.parseInt(hour_id));
					}
					reportParameters.put(name, hour_name);
				}
				else {
					String value = (param.isConvert()) ? param.getRealValue().replace('%','*') : param.getRealValue();
					reportParameters.put(name, value);
				}
		}
		return reportParameters;
	}

	/**
	 * Builds the FROM clause: PS_FSRA_REPORT_PARAMETERS plus an outer join of two derived tables.
	 * "parameter" lists the parameter ids of groups linked to the chosen reports. "prompt" unions
	 * three sources per report: prompts set on the report itself; prompts set on a linked group,
	 * where the report has none of its own for that parameter; and the parameter's default prompt,
	 * for displayable parameters with neither. The join matches both tables on parameter id and
	 * report id.
	 */
	private String getParametersQuery(){
		
		return " from PS_FSRA_REPORT_PARAMETERS fsra, {pss outer( " +
		"(SELECT  distinct FSPG_FSRA_ID as FSRA_ID, FSRG_FSRP_ID  FROM PS_FSRG_REPORT_PARAM_GROUPS, PS_FSPG_PARAMETER_GROUPS  where FSRG_FSRP_ID in ( " + reportIdList  + ") " + 
					" and FSPG_ID = FSRG_FSPG_ID ) parameter," +
					"(SELECT DISTINCT  pv.FSPV_FSRP_ID as FSRP_ID,  FSPV_FSRA_ID, FSPV_PROMPT_TEXT FROM PS_FSPV_PARAMETER_VALUES pv  " +
					"WHERE (" + reportIdCondition + ") and pv.FSPV_PROMPT_TEXT is not null " +
					"UNION ALL " +
					"SELECT distinct  rg.FSRG_FSRP_ID as FSRP_ID,FSPV_FSRA_ID, FSPV_PROMPT_TEXT FROM PS_FSPV_PARAMETER_VALUES pv, PS_FSRG_REPORT_PARAM_GROUPS rg  " +
					" WHERE( " + groupReportCondition + ") and pv.FSPV_FSPG_ID = rg.FSRG_FSPG_ID and pv.FSPV_PROMPT_TEXT is not null and NOT EXISTS  " +
					"(SELECT 1 FROM PS_FSPV_PARAMETER_VALUES pv1 " +
					" WHERE ( pv1.FSPV_FSRP_ID = rg.FSRG_FSRP_ID " + 
					") and pv1.FSPV_FSRA_ID = pv.FSPV_FSRA_ID and pv1.FSPV_PROMPT_TEXT is not NULL) " +
					"UNION ALL " +
					"SELECT distinct rg.FSRG_FSRP_ID as FSRP_ID,  FSRA_ID, FSRA_PROMPT_TEXT from PS_FSRA_REPORT_PARAMETERS ra, PS_FSRG_REPORT_PARAM_GROUPS rg, PS_FSPG_PARAMETER_GROUPS pg " +
					"where ra.FSRA_IS_DISPLAYABLE='T' " +
					" and (" + groupReportConditionAlt + ") and rg.FSRG_FSPG_ID = pg.FSPG_ID and pg.FSPG_FSRA_ID = ra.FSRA_ID  " +
					"and not exists  " + 
					"(select 1 from PS_FSPV_PARAMETER_VALUES pv where pv.FSPV_PROMPT_TEXT is not null and pv.FSPV_FSRA_ID = ra.FSRA_ID " +
					" and ((pv.FSPV_FSRP_ID= rg.FSRG_FSRP_ID " + 
					") or pv.FSPV_FSPG_ID = pg.FSPG_ID))) prompt, " +
					" parameter.FSRA_ID = prompt.FSPV_FSRA_ID and  parameter.FSRG_FSRP_ID = prompt.FSRP_ID)} ";
	}
	
	/**
	 * See superclass for non-null semantics.
	 * @return A not null semantics.
	 */
	@Override
	protected Permission getPermission() {
	  // Returns MONITOR_VIEW as the permission tied to this call.
	  return UserPermissionsManager.MONITOR_VIEW;
	}
}
