/*
 * Sets the same schedule on several reports in one request. The param elements list the reports
 * and the language, while repeat_type, start_date and the per-type fields sit directly under
 * params and apply to all of them. For each report the start date is turned into calendar fields,
 * a schedule of the matching type is set on the loaded report, and the scheduler is told of its
 * new timing. The first failure returns an error element and ends the loop, so reports updated
 * before it keep their new schedule.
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
import com.sydalia.shared.util.xml.XmlUtility;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jdom.Element;

public class SetMultiSchedule extends AbstractRequester{

	public SetMultiSchedule() {
		super();
	}

	@Override
	public Element getResponse(Element request, String userId)
			throws PssInternalException {
		// Each entry is {envId, ctxId, reportId}; the loop below reads indexes 2 and 1.
		ArrayList<Object[]> reportList = new ArrayList<Object[]>();
		int reportCounter = 0;
		String envId = null;
		String ctxId = null;
		String reportId = null;
		Object[] reportDetails;
		
		String language = "en";
		
		String id = request.getAttributeValue("id");
		Element params = request.getChild("params");
		List<Element> paramList = XmlUtility.getChildren(params, "param");
		Element response = new Element("response");
		response.setAttribute("id", id);
		for (Element paramElement : paramList) {
			envId = paramElement.getChild("env_id").getText();
			ctxId = paramElement.getChild("apptier").getText();
			reportId = paramElement.getChild("report_id").getText();
			// Overwritten on each pass, so the last param's language is used for every report.
			language = paramElement.getChild("lang").getText();
			
			reportList.add(reportCounter++, new Object[] { envId, ctxId, reportId });
			ForesightLogger.log(ForesightLogger.DEBUG, "2520024","Changing schedule information for report: " + reportId, new Object[]{reportId});
		}

		String errorCode = "0";
		
		// Read once for all reports; JDOM's getChild returns null for a missing element, so
		// getText then throws before any report is changed.
		String repeatType = params.getChild("repeat_type").getText();
		String start_date = params.getChild("start_date").getText();
		
		Timestamp ts = null;
		Calendar c = null;
		int i = 0;
		// i advances only at the end of a successful pass, and every failure returns, so the loop
		// cannot repeat a report.
		while (i < reportCounter) {
			try {
				reportDetails = reportList.get(i);
				reportId = reportDetails[2].toString();
				ctxId = reportDetails[1].toString();
				// The same start_date is parsed on each pass, giving the same calendar for every
				// report; for never, c stays null and the date fields below stay empty.
				if (!repeatType.equals("never")) {
					// The GMT time is shifted by I3Time's offset in milliseconds, and the calendar
					// then reads its fields in the JVM default zone.
					long startLong = PsDateFormat.parseGMT(start_date).getTime() + I3Time.getOffsetMilliseconds();
					ts = new Timestamp(startLong);
					c = Calendar.getInstance();
					c.setTime(ts);
				}
			} catch (ParseException exp) { ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520025","Error while trying to parse date: " + start_date, new Object[]{start_date});
				errorCode = "28015";
				Element error = buildErrorElement(errorCode, null, null);
				response.addContent(error);
				return response; 
			}catch(Exception exp){
				ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520026", "Error while trying to change report scheduling for report id: " + reportId, new Object[]{reportId});
				errorCode = "28009";
				Element error = buildErrorElement(errorCode, null, null);
				response.addContent(error);
				return response;
			}
			try {
				ReportLister rl = new ReportLister(language);
				Report rep = rl.getReport(ReportUtil.reportFileName(ctxId, reportId));

				int y = 0;
				String year = "";
				String month = "";
				String day = "";
				String hour = "";
				String minutes = "";
				String seconds = "";
				String endYear = "";
				// Calendar months count from zero, hence the plus one; the strings are unpadded,
				// so 1 June 2004 09:14:05 gives month 6, day 1, hour 9, minutes 14, seconds 5 and
				// endYear 2034.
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

				// The first argument picks the type: 0 once, 1 hourly, 2 daily, 3 weekly, 4
				// monthly, 7 never; recurring types get the start date followed by the same month
				// and day in endYear.
				if (repeatType.equals("once")) {
					rep.getSchedule().setSchedule(0, year, month, day, hour, minutes, seconds, 0L);
				} else if (repeatType.equals("hourly")) {
					// Hourly takes its minute from the request's minutes element, not from the
					// start time, and passes no hour.
					String minute = params.getChild("minutes").getText();
					rep.getSchedule().setSchedule(1, year, month, day, endYear, month, day, minute, seconds, 0L);
				} else if (repeatType.equals("daily")) {
					rep.getSchedule().setSchedule(2, year, month, day, endYear, month, day, hour, minutes, seconds, "0",0L);
				} else if (repeatType.equals("weekly")) {
					// A non-numeric weekday throws NumberFormatException, which the catch below
					// turns into 28009.
					int weekday = Integer.parseInt(params.getChild("weekday").getText());
					rep.getSchedule().setSchedule(3, year, month, day, endYear, month, day, hour, minutes, seconds,String.valueOf(weekday), 0L);
				} else if (repeatType.equals("monthly")) {
					String monthday = params.getChild("monthday").getText();
					rep.getSchedule().setSchedule(4, year, month, day, endYear, month, day, hour, minutes, seconds, monthday, 0L);
				} else if (repeatType.equals("never")) {
					rep.getSchedule().setSchedule(7);
				}

				// Runs for any repeat type, including one that matches no branch above and so sets
				// no schedule.
				ReportScheduler.getInstance().updateReportTiming(rep, ctxId);
				i++;
			} catch (Exception exp) {
				ForesightLogger.log(exp, ForesightLogger.SEVERE, "2520026",
						"Error while trying to change report scheduling for report id: "
								+ reportId, new Object[] { reportId });
				errorCode = "28009";
				Element error = buildErrorElement(errorCode, null, null);
				response.addContent(error);
				return response;
			}
		}

		// Reached only when every report was updated, so the code is still 0.
		response.addContent(buildErrorElement(errorCode, null, null));
		return response;
	}

}
