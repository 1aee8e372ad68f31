package com.sydalia.fs.view.server;

import com.sydalia.fs.repgen.RepGenException;
import com.sydalia.fs.scheduler.ReportScheduler;
import com.sydalia.fs.shared.Report;
import com.sydalia.fs.shared.ReportLister;
import com.sydalia.fs.shared.Schedule;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.ReportUtil;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.time.PsDateFormat;

import java.util.Calendar;
import java.util.Date;

import org.jdom.Element;

/**
 * The request / response handler class to use when a user wants timing
 * information for a report. All the user needs to give us in the request is the
 * report id.
 * 
 */
public class GetReportScheduleRequest extends AbstractRequester {

	/**
	 * Builds the response to a report schedule request. It will always
	 * return with a response that represents the result of the operation.
	 * 
	 * @param request
	 *            the jdom element representing the request sent.
	 * @param userId
	 * 			  the requesting user id.          
	 * @return the response element, holding an error element with the result
	 *         code.
	 * @throws PssInternalException 
	 */
	@Override
	public Element getResponse(Element request, String userId) throws PssInternalException {

		Element params, response;

		String id = null, errorCode, language, reportId;

		// Set the id first, we use it on all responses.
		id = request.getAttributeValue("id");
		String envId = request.getAttributeValue("env_id");
		String apptierId = request.getAttributeValue("apptier");
		
		setContextId(apptierId, envId);

		// Our parameters.
		params = request.getChild("params");
		reportId = params.getChild("report_id").getText();
		language = params.getChild("lang").getText();

		ForesightLogger.log(ForesightLogger.DEBUG, "2520006", "Getting report schedule information for report: " + reportId,
				new Object[] { reportId });
		errorCode = "0";
		response = new Element("response");
		response.setAttribute("id", id);
		
		try {
			// Run and error check the parameter request.
			if(isApptierMode() == true) {
				hasPermissionByApptier(userId, apptierId,getPermission());
			}
			else {
				hasPermissionByEnvironment(userId, envId, getPermission());
			}
		} catch (PssInternalException exp) {
			ForesightLogger.log(exp, ForesightLogger.CONFIG, "2520048",
					"User does not have permission to perform this operation.");
			errorCode = "28059";
			Element error = buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;
		} 

		
			// schedule varibales used here
			Report rep = null, reportTiming = null;
			int type = 0;
			
			
			String tranName = "";
			// We use a try and catch our exception just in case something
			// happens to our report listing.
			try {
				ReportLister rl = new ReportLister(language);

				// rep supplies the report name, and reportTiming supplies the schedule. Only
				// reportTiming is checked for null here.
				rep = rl.getReport(ReportUtil.reportFileName(m_contextId, reportId));

				reportTiming  = ReportScheduler.getInstance().getReportTiming(reportId,m_contextId,language);
				
				if (reportTiming == null) {
					throw new RepGenException(ForesightLogger.getMSGTranslation("2510247"));
				}
			}  catch (RepGenException exp) {
				ForesightLogger.log(exp, ForesightLogger.SEVERE, "2510247",
						"The report may deleted or got roles permissns.");
				errorCode = "28986";
				Element error = buildErrorElement(errorCode, null, null);
				response.addContent(error);
				return response;
			} catch (Exception exp) {
				errorCode = "28019";
				Element error = buildErrorElement(errorCode, null, null);
				response.addContent(error);
				return response;
			}

			tranName =  rep.getTranName();
			Element report_name = new Element("report_name");
			report_name.setText(tranName);
			response.addContent(report_name);

			// Repeat types: 0 once, 1 hourly, 2 daily, 3 weekly, 4 monthly, 7 never.
			type = reportTiming.getSchedule().getRepeatType();
			// An unknown repeat type adds no schedule element, yet the response still ends with
			// error code 0.
			switch (type) {
			case Schedule.ONCE:
				response.addContent(createOnceElement(reportTiming));
				break;
			case Schedule.HOURLY:
				response.addContent(createHourElement(reportTiming));
				break;
			case Schedule.DAILY:
				response.addContent(createDayElement(reportTiming));
				break;
			case Schedule.WEEKLY:
				response.addContent(createWeekElement(reportTiming));
				break;
			case Schedule.MONTHLY:
				response.addContent(createMonthElement(reportTiming));
				break;
			case Schedule.NEVER:
				response.addContent(createNeverElement(reportTiming));
				break;
			default:
				break;
			}

			// Return our error element.
			response.addContent(buildErrorElement(errorCode, null, null));

		// And finally our response.
		return response;
	}

	
	/**
	 * The only builder that accepts null. Without a report it sends the current time as the start
	 * date.
	 */
	public static Element createOnceElement(Report rep) {
        Date scheduleDate = null;
        if (rep != null) {
           scheduleDate = rep.getSchedule().getDefaultTime();
        }
        else {
          Calendar cal = Calendar.getInstance();
          scheduleDate = cal.getTime();
        }
               
        Element onceChild = new Element("once");

        // Add our date.
        onceChild.addContent(new Element("start_date").setText(PsDateFormat.formatGMT(scheduleDate)));
        return onceChild;
    }
   
    /**
     * Only the minute of the default time is sent. The start date is the repeat start time,
     * unchanged.
     */
    public static Element createHourElement(Report rep) {
        Date scheduleDate = rep.getSchedule().getRepeatStartTime();
        Date defaultDate = rep.getSchedule().getDefaultTime();

        Element hourChild = new Element("hourly");

        // Add our min and date.
        hourChild.addContent(new Element("minutes").setText(String.valueOf(Report.getMinute(defaultDate))));
        hourChild.addContent(new Element("start_date").setText(PsDateFormat.formatGMT(scheduleDate)));
        return hourChild;
    }
    
    public static Element createDayElement(Report rep) {
        Date scheduleDate = rep.getSchedule().getRepeatStartTime();
        Date defaultDate = rep.getSchedule().getDefaultTime();
        // The date comes from the repeat start time, and the hour and minute come from the default
        // time. Seconds and milliseconds stay those of the repeat start. For example, a start of 5
        // March 09:15:30 with a default time of 18:40 gives 5 March 18:40:30.
        int hour = Report.get24Hour(defaultDate);
        int minute = Report.getMinute(defaultDate);
        
        // The fields are set in the JVM default time zone, while the result is written with
        // formatGMT.
        Calendar cal = Calendar.getInstance();
        cal.setTime(scheduleDate);
        
        // make the scheduleDate is equals to defaultTime. The only difference is day, month and year.
        cal.set(Calendar.HOUR_OF_DAY, hour);
    	cal.set(Calendar.MINUTE, minute);
    	   
    	scheduleDate = cal.getTime();
        Element dayChild = new Element("daily");
        
        // Add our date.
        dayChild.addContent(new Element("start_date").setText(PsDateFormat.formatGMT(scheduleDate)));
        return dayChild;
    }
    
    public static Element createWeekElement(Report rep) {
        int weekDay,hour,minute;
         
        Date scheduleDate = rep.getSchedule().getRepeatStartTime();
        Date defaultDate = rep.getSchedule().getDefaultTime();
        hour = Report.get24Hour(defaultDate);
        minute = Report.getMinute(defaultDate);
         
        Calendar cal = Calendar.getInstance();
        cal.setTime(scheduleDate);
        
        // make the scheduleDate is equals to defaultTime. The only difference is day, month and year.
        cal.set(Calendar.HOUR_OF_DAY, hour);
    	cal.set(Calendar.MINUTE, minute);
    	
    	scheduleDate = cal.getTime();     	
         
        // The weekday must be a numeric string. It is sent back as a plain integer, so "03"
        // becomes "3". Anything else throws NumberFormatException, and no catch in getResponse
        // covers the schedule builders.
        weekDay = Integer.parseInt(rep.getSchedule().getWeekday());
        Element weekChild = new Element("weekly");
        
        // add weekday and date.
        weekChild.addContent(new Element("weekday").setText(String.valueOf(weekDay)));
        weekChild.addContent(new Element("start_date").setText(PsDateFormat.formatGMT(scheduleDate)));
        return weekChild;
     }

	 public static Element createMonthElement(Report rep) {
        int hour,minute;
       
        Date scheduleDate = rep.getSchedule().getRepeatStartTime();
        Date defaultDate = rep.getSchedule().getDefaultTime();
        hour = Report.get24Hour(defaultDate);
        minute = Report.getMinute(defaultDate);
         
        Calendar cal = Calendar.getInstance();
        cal.setTime(scheduleDate);
        
        // make the scheduleDate is equals to defaultTime. The only difference is day, month and year.
        cal.set(Calendar.HOUR_OF_DAY, hour);
    	cal.set(Calendar.MINUTE, minute);
    	
    	scheduleDate = cal.getTime();
             
        Element monthChild = new Element("monthly");
        // The month day is passed through as the stored string, without parsing.
        monthChild.addContent(new Element("monthday").setText(rep.getSchedule().getMonthday()));
        monthChild.addContent(new Element("start_date").setText(PsDateFormat.formatGMT(scheduleDate)));
        return monthChild;
    }
	 
	 public static Element createNeverElement(Report rep) {
	     	 
	     // The never element has no children.
	     return new Element("never");
	 }
	 
	@Override
	protected Permission getPermission() {
		return UserPermissionsManager.MONITOR_VIEW;
	}
}
