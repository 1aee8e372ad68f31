/*
 * Changes the schedule of one report after checking the caller's permission. The report is found
 * through the context set from the request's env_id and apptier attributes, and the schedule type
 * and start time come from params. The start time is turned into calendar fields only when the
 * type is not never. A schedule of the matching type is then set on the report, and the scheduler
 * is told of its new timing. Every failure returns a response with one error code, and a main
 * method prints the calendar fields derived from a fixed date.
 */
package com.sydalia.fs.view.server;

import com.sydalia.fs.scheduler.ReportScheduler;
import com.sydalia.fs.shared.Report;
import com.sydalia.fs.shared.ReportLister;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.ReportUtil;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.time.I3Time;
import com.sydalia.shared.util.time.PsDateFormat;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Calendar;
import java.util.TimeZone;

import org.jdom.Element;

/**
 * <P>
 * com.sydalia.fs.view.server-
 * </P>
 * 
 * <P>
 * SetReportScheduleRequest class.
 * </P>
 * 
 *
 */
public class SetReportScheduleRequest extends AbstractRequester {

	/**
	 * Creates an instance of the SetReportScheduleRequest class.
	 */
	public SetReportScheduleRequest() {
		super();
	}

	/**
	 * getResponse Method.
	 * 
	 * @param request
	 *            the request.
	 * @param userId
	 *            the user id.
	 * @return the repsonse element.
	 * @throws PssInternalException
	 *             if any internal error occurs.
	 */
	@Override
	public Element getResponse(final Element request, final String userId)
			throws PssInternalException {
		String id = request.getAttributeValue("id");
		String envId = request.getAttributeValue("env_id");
		String apptierId = request.getAttributeValue("apptier");
		
		// Must run before the report is loaded, because the m_contextId used below comes from it.
		setContextId(apptierId, envId);
		
		Element params = request.getChild("params");
		String reportId = params.getChild("report_id").getText();
		String language = params.getChild("lang").getText();
		
		ForesightLogger.log(ForesightLogger.DEBUG, "2520024",
				"Changing schedule information for report: " + reportId,
				new Object[] { reportId });

		String errorCode = "0";
		Element response = new Element("response");
		response.setAttribute("id", id);

		// check user credential
		try{
			// Depending on the mode, the permission is checked per application tier or per
			// environment; a PssInternalException means refusal and answers 28059 before the
			// schedule is touched.
			if(isApptierMode()){
				hasPermissionByApptier(userId, apptierId, this.getPermission());
			}else {
				hasPermissionByEnvironment(userId, envId, this.getPermission());
			}
		}catch(PssInternalException exp){
			ForesightLogger.log(exp, ForesightLogger.CONFIG, "2520048", "User does not have permission to perform this operation.");
			errorCode = "28059";
			Element error = buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;
		}
		
		// Read only after the permission check, so a refused caller never reaches date parsing.
		String repeatType = params.getChild("repeat_type").getText();
		String start_date = params.getChild("start_date").getText();

		Timestamp ts = null;
		Calendar c = null;

		// convert start_date string to date object
		if (!repeatType.equals("never")) {
			try {
				// The GMT time plus I3Time's offset in milliseconds is read back by a calendar in
				// the JVM default zone.
				long startLong = PsDateFormat.parseGMT(start_date).getTime() + I3Time.getOffsetMilliseconds();
				ts = new Timestamp(startLong);
				c = Calendar.getInstance();
				c.setTime(ts);
			} catch (ParseException exp) {
				// A malformed start_date answers 28015, and any other error here answers 28009.
				ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520025",
						"Error while trying to parse date: " + start_date,
						new Object[] { start_date });
				errorCode = "28015";
				Element error = buildErrorElement(errorCode, null, null);
				response.addContent(error);
				return response;
			}  catch(Exception exp){
				ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520026", "Error while trying to change report scheduling for report id: " + reportId, new Object[]{reportId});
				errorCode = "28009";
				Element error = buildErrorElement(errorCode, null, null);
				response.addContent(error);
				return response;
			}
		}

		try {
			ReportLister rl = new ReportLister(language);
			Report rep = rl.getReport(ReportUtil.reportFileName(m_contextId, reportId));

			int y = 0;
			String year = "";
			String month = "";
			String day = "";
			String hour = "";
			String minutes = "";
			String seconds = "";
			String endYear = "";
			// For never, c is null and every field stays empty; Calendar months count from zero,
			// so June gives 6, and endYear is thirty years on, 2034 for 2004.
			if (c != null && !repeatType.equals("never")) {
				y = c.get(Calendar.YEAR);
				year = String.valueOf(y);
				month = String.valueOf(c.get(Calendar.MONTH) + 1);
				day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
				hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
				minutes = String.valueOf(c.get(Calendar.MINUTE));
				seconds = String.valueOf(c.get(Calendar.SECOND));
				endYear = String.valueOf(y + 30);
			}

			// 0 once, 1 hourly, 2 daily, 3 weekly, 4 monthly, 7 never; recurring types get the
			// start date and then the same month and day in endYear.
			if (repeatType.equals("once")) { 
				rep.getSchedule().setSchedule(0, year, month,	day, hour, minutes, seconds, 0L);
			} else if (repeatType.equals("hourly")) { 
				// Hourly uses the request's minutes element and passes no hour.
				String minute = params.getChild("minutes").getText();
				rep.getSchedule().setSchedule(1, year, month,day, endYear, month, day, minute, seconds, 0L);
			} else if (repeatType.equals("daily")) { 
				rep.getSchedule().setSchedule(2, year, month,day, endYear, month, day, hour, minutes, seconds, "0",0L);
			} else if (repeatType.equals("weekly")) { 
				// A non-numeric weekday throws here and answers 28009.
				int weekday = Integer.parseInt(params.getChild("weekday")
						.getText());
				rep.getSchedule().setSchedule(3, year, month,day, endYear, month, day, hour, minutes, seconds, String.valueOf(weekday),0L);
			} else if (repeatType.equals("monthly")) { 
				String monthday = params.getChild("monthday").getText();
				rep.getSchedule().setSchedule(4, year, month,day, endYear, month, day,hour, minutes, seconds, monthday,0L);
			} else if (repeatType.equals("never")) {
				rep.getSchedule().setSchedule(7);
			}

			// Runs for any repeat type, including one matched by no branch above.
			ReportScheduler.getInstance().updateReportTiming(rep, m_contextId);
		} catch (Exception exp) {
			ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520026",
					"Error while trying to change report scheduling for report id: "
							+ reportId, new Object[] { reportId });
			errorCode = "28009";
			Element error = buildErrorElement(errorCode, null, null);
			response.addContent(error);
			return response;
		}

		response.addContent(buildErrorElement(errorCode, null, null));
		return response;
	}

	/**
	 * Main Method.
	 * 
	 * @param args
	 *            the arguments.
	 */
	public static void main(final String[] args) {
		// Fixed sample date for this demo; unlike getResponse, it is read with PsDateFormat.parse
		// rather than parseGMT.
		String start_date = "2004-06-01 09:14:00.0";
		Timestamp ts = null;
		Calendar c = null;

		// convert start_date string to date object
			try {
				ts = PsDateFormat.parse(start_date);
				TimeZone tz = TimeZone.getDefault();
				// The raw offset and DST savings are both added whatever the date, so the printed
				// hour depends on the JVM default zone; where both are zero, this step leaves the
				// time unchanged.
				int offset = tz.getRawOffset(); 
				int saving = tz.getDSTSavings();
				ts.setTime(ts.getTime()+offset+saving);
				c = Calendar.getInstance();
				c.setTime(ts);
				
				System.out.println("ts: " + ts);
			} catch (ParseException exp) {

			}

		// A parse failure leaves c null, and nothing more is printed.
		if (c != null) {
			int y = c.get(Calendar.YEAR);
			String year = String.valueOf(y);
			String month = String.valueOf(c.get(Calendar.MONTH) + 1);
			String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
			String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
			String minutes = String.valueOf(c.get(Calendar.MINUTE));
			String seconds = String.valueOf(c.get(Calendar.SECOND));
			// endYear is year plus 30, so 2034 when year is 2004.
			String endYear = String.valueOf(y + 30);
			System.out.println("year: " + year);
			System.out.println("month: " + month);
			System.out.println("day: " + day);
			System.out.println("hour: " + hour);
			System.out.println("minutes: " + minutes);
			System.out.println("seconds: " + seconds);
			System.out.println("endYear: " + endYear);
		}
	}
}
