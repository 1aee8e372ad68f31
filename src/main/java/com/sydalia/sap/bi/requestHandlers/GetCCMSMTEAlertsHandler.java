/*
 * Turns the CCMS alert rows of one monitor tree element into alert models inside a data model.
 * CCMSGetter fetches the rows as string arrays for the monitor set, monitor name and element
 * identifiers read from CCMSParams. Each row is read by fixed column position, and rows whose date
 * and time are all zeros are dropped. The remaining rows get a status parsed as a number and a
 * timestamp built from the SAP date and time columns.
 */
package com.sydalia.sap.bi.requestHandlers;

import com.sydalia.sap.bi.BIBusinessLogic.CCMSAlerts.CCMSGetter;
import com.sydalia.sap.bi.BIBusinessLogic.CCMSAlerts.CCMSParams;
import com.sydalia.sap.bi.BIBusinessLogic.SAPUtil;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;

import java.util.ArrayList;
import java.util.Date;

import nuf.sapui.processchains.model.sapui_processchains__dataModel;
import nuf.sapui.processchains.model.sapui_processchains_ccms_alerts;

public class GetCCMSMTEAlertsHandler implements RequestHandlerAPI
{
    public sapui_processchains__dataModel handle(Parameters params) throws SapBiException
    {
    	sapui_processchains__dataModel dataModel = new sapui_processchains__dataModel();
    	CCMSGetter ccms = new CCMSGetter(params);
        CCMSParams ccmsParameters = new CCMSParams(params);
		String monitorName = ccmsParameters.getMonitorName();
		String monitorSet = ccmsParameters.getMonitorSet();
		String mtuid = ccmsParameters.getMtuid();
		String mtmcname = ccmsParameters.getMtmcname();
		String alertText, objName, shortName, status, time, date, context;
		
		ArrayList<sapui_processchains_ccms_alerts> alertsModel = new ArrayList<sapui_processchains_ccms_alerts>();
		
		// Column positions are fixed: 4 date, 5 time, 7 context, 13 status, 15 short name, 17
		// object name, 29 alert text. A row with fewer than 30 entries throws an
		// ArrayIndexOutOfBoundsException.
		for (String[] alert : ccms.getAlerts(monitorSet,monitorName,mtmcname,mtuid))
		{
			context = alert[7];
			alertText = alert[29];
			objName = alert[17];
			shortName = alert[15];
			status = alert[13];
			time = alert[5];
			date = alert[4];
			
			// Rows with a zero date and time are skipped before any parsing, so they never reach
			// the Double conversion or SAPUtil.
			if (time.equals("00:00:00") && date.equals("0000-00-00"))
			{
				continue;
			}

			sapui_processchains_ccms_alerts alertModel = new sapui_processchains_ccms_alerts();
			alertModel.setAlertText(alertText);
			alertModel.setContext(context);
			alertModel.setObjectName(objName);
			alertModel.setShortName(shortName);
			// The status text must be numeric. Otherwise NumberFormatException ends the whole
			// request rather than just skipping this row.
			alertModel.setStatus(new Double(status));
			
			Date timestamp = SAPUtil.parseSapDateTimeToGregorianCalendar(date, time).getTime();
			alertModel.setTimestamp(timestamp);
			alertsModel.add(alertModel);
		}
		
		dataModel.setCcms_alerts(alertsModel);
		
        return dataModel;
    }
}
