/*
 * Builds one schedule view for several reports at once. Each param adds {env, context, report} to
 * a list and rebuilds the dictionary, so the last language wins. Timing for each report is then
 * fetched through ReportScheduler and compared with the first report, and the loop stops at the
 * first report whose repeat type or next execution differs. If all reports agree, their shared
 * repeat type picks the schedule element. Otherwise a daily schedule starting at 06:00 today is
 * shown on the last report fetched. The response ends with an error element, code 0 on success.
 */
package com.sydalia.fs.view.server;

import com.sydalia.fs.loc.DictionaryManager;
import com.sydalia.fs.loc.MultiLevelDictionary;
import com.sydalia.fs.scheduler.ReportScheduler;
import com.sydalia.fs.shared.Report;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.PWUtil;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.xml.XmlUtility;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jdom.Element;

public class GetMultiScheduling extends AbstractRequester
{
	
	protected MultiLevelDictionary repDict=null;
	
	/**
	 * The code associated with this API call.
	 * @param request The request XML element
	 * @param userId The user id
	 * @return The response element
	 */
	@Override
	public Element getResponse (Element request, String userId) throws PssInternalException 
	{
		ArrayList<Object[]> reportList = new ArrayList<Object[]>();
		int reportCounter = 0;
		
		String envId		= null;
		String ctxId 		= null;
		String reportId = null;
		String language = "en";

		
		// Get the request id
		String id = request.getAttributeValue("id");

		// Get the request params
		Element params = request.getChild("params");
		
		List<Element> paramList = XmlUtility.getChildren(params, "param");
		
		Element response = new Element("response");
		response.setAttribute("id", id);

		for(Element paramElement: paramList) {
			envId     = paramElement.getChild("env_id").getText();
			ctxId     = paramElement.getChild("apptier").getText();

			reportId  = paramElement.getChild("report_id").getText();
			language  = paramElement.getChild("lang").getText();
			
			repDict = new MultiLevelDictionary();
			repDict.setDict(language, DictionaryManager.getTheDictionary());

			reportList.add(reportCounter++, new Object[]{envId, ctxId, reportId});
			ForesightLogger.log(ForesightLogger.DEBUG, "2520001", "Getting report parameters for report id: " + reportId, new Object[] {reportId});
		}
		
		String errorCode = "0";  

		Report report = null;
		
		int type = 0;

		int prevRepType = -1;
		Date prevNextExecution = null;
		Date nextExecution = null;

		boolean sameExecutionTime = true;
		// The flag in the loop condition stops at the first mismatch, which leaves report pointing
		// at the first report that differs.
		for(int i =0; i < reportList.size() && sameExecutionTime; i++)
		{
			Object details[] = reportList.get(i);
			reportId = details[2].toString();
			ctxId = details[1].toString();
			try 
			{
				report = ReportScheduler.getInstance().getReportTiming(reportId, ctxId, language);
				if(report.getNext_execution() == null)		 	
				{
					// A missing next execution becomes one fixed Timestamp, so two reports without
					// one compare equal below.
					nextExecution = new Timestamp(1968);
				}
				else
				{	
					nextExecution = report.getNext_execution();
				}
				// The first report seeds both values, so it always matches itself in the check
				// that follows.
				if(prevNextExecution == null)
				{
					prevNextExecution = nextExecution;
					prevRepType = report.getSchedule().getRepeatType();
				}
				// Example: two hourly reports both due next at 10:00 keep the flag true. An hourly
				// report with a weekly one, or two next times a minute apart, set it false.
				if(prevRepType == report.getSchedule().getRepeatType() && prevNextExecution.equals(nextExecution))
				{
					prevRepType = report.getSchedule().getRepeatType();
					prevNextExecution = nextExecution;
				}
				else
				{
					sameExecutionTime = false;
				}
			} 
			catch (Exception exp) 
			{
				// A failure fetching any report returns code 28019 before the heading is added.
				ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520007", "Error while trying to get report schedule information for report: " + reportId, new Object[] {reportId});
				errorCode = "28019";
				Element error = buildErrorElement(errorCode, null, null);
				response.addContent(error);
				return response;
			}
		}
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
		if(!sameExecutionTime || report == null)
		{
			if(report != null)
			{
				// Reports that disagree are shown as a daily schedule. Its start is set on the
				// last fetched report as today at 06:00:00, by the calendar in the JVM default
				// time zone.
				type = 2;
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, 6);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				// Starts from I3Time's current time and is then overwritten with the calendar's
				// milliseconds.
				Timestamp defaultDate = new Timestamp(I3Time.getTime());
				defaultDate.setTime(cal.getTimeInMillis());
				report.setRepeatStartTime(defaultDate);
			}
		}
		else
		{
			type = report.getSchedule().getRepeatType();
		}
		
		
		// Repeat types 0 to 4 map to the once, hourly, daily, weekly and monthly elements, and 7
		// maps to an empty never element. Any other type adds no schedule element.
		switch (type) 
		{
			case 0 : 
			{
				response.addContent(GetReportScheduleRequest.createOnceElement(report));
				break;
			}
			case 1 : 
			{
				response.addContent(GetReportScheduleRequest.createHourElement(report));
				break;
			}
			case 2 : 
			{
				response.addContent(GetReportScheduleRequest.createDayElement(report));
				break;
			}
			case 3 : 
			{
				response.addContent(GetReportScheduleRequest.createWeekElement(report));
				break;
			}
			case 4 : 
			{
				response.addContent(GetReportScheduleRequest.createMonthElement(report));
				break;
			}
			case 7 : 
			{
				response.addContent(createNeverElement(report));;
				break;
			}
		}

		response.addContent(buildErrorElement(errorCode, null, null));
		return response; 
	}
	
	/**
	 * Builds a query over PS_FSRS_REPORT_SCHEDULING for every report and context pair in the list.
	 * Both ids must be plain integers, or IllegalArgumentException is thrown.
	 */
	public void getReportTiming(ArrayList<Object[]> reportList) throws Exception
	{
		Connection con = PWUtil.getPWConnection();
		String reportString = null;
		for(Object details[] : reportList)
		{
			// ids are concatenated into the query, so only plain numbers are accepted
			if(!details[2].toString().trim().matches("-?\\d+") || !details[1].toString().trim().matches("-?\\d+"))
			{
				throw new IllegalArgumentException("Invalid report or context id");
			}
			if(reportString == null)
			{
				// Example: pairs with report 10 and report 12, both in context 3, give "(
				// FSRS_FSRP_ID = 10 AND FSRS_CTX_ID = 3) or ( FSRS_FSRP_ID = 12 AND FSRS_CTX_ID =
				// 3)".
				reportString = "( FSRS_FSRP_ID = " + details[2].toString() + " AND FSRS_CTX_ID = " + details[1].toString() + ")";
			}
			else
			{
				reportString += " or ( FSRS_FSRP_ID = " + details[2].toString() + " AND FSRS_CTX_ID = " + details[1].toString() + ")";
			}
		}
		String getReportScheduling = "select FSRS_NEXT_EXECUTION_TIME, FSRS_TIME_UNITS, FSRS_MONTHDAY, FSRS_WEEKDAY, FSRS_START_TIME from PS_FSRS_REPORT_SCHEDULING WHERE " + 
			reportString;  
		
		Statement stmt = con.createStatement();
		
		ResultSet rs = stmt.executeQuery(getReportScheduling);		
		
		while(rs.next())
		{
			
		}
	}
	
	/**
	 * Creates the &lt;never&gt; element
	 * @param rep The report
	 */
	public static Element createNeverElement (Report rep) {
		// Used for repeat type 7; returns an empty never element with no attributes or children.
		return new Element("never");
	}
	
	/**
	 * See superclass for non-null semantics.
	 * 
	 * @return A not null semantics.
	 */
	@Override
	protected Permission getPermission() {
	  return UserPermissionsManager.MONITOR_VIEW;
	}		
}
