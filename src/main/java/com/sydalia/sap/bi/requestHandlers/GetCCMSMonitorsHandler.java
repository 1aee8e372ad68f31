/*
 * Lists the filtered CCMS monitors as top-level folder models. Each row from
 * getFilteredCcmsMonitors supplies the monitor name at index 0 and the set at index 1. The id is
 * the name followed by the set, the same string GetCCMSMonitorTreeHandle gives its level-2 nodes
 * as parent, so the two results link together.
 */
package com.sydalia.sap.bi.requestHandlers;

import com.sydalia.sap.bi.BIBusinessLogic.CCMSAlerts.CCMSGetter;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nuf.sapui.processchains.model.sapui_processchains__dataModel;
import nuf.sapui.processchains.model.sapui_processchains_ccms_alert_folders;

public class GetCCMSMonitorsHandler implements RequestHandlerAPI
{
    public sapui_processchains__dataModel handle(Parameters params) throws SapBiException
    {
    	sapui_processchains__dataModel dataModel = new sapui_processchains__dataModel();
    	CCMSGetter ccms = new CCMSGetter(params);
		List<String[]> monitors = ccms.getFilteredCcmsMonitors();
		
		Iterator<String[]> moniIter = monitors.iterator();
		
		ArrayList<sapui_processchains_ccms_alert_folders> monitorsModel = 
			new ArrayList<sapui_processchains_ccms_alert_folders>();
		
		while(moniIter.hasNext())
		{
			sapui_processchains_ccms_alert_folders monitorModel = new sapui_processchains_ccms_alert_folders();
			String[] monitor = moniIter.next();
			monitorModel.setMonitorName(monitor[0]);
			monitorModel.setMonitorSet(monitor[1]);
			// Monitor entries are roots, so they have no parent and no element identifiers. Their
			// status is fixed at 4 whatever their alerts are.
			monitorModel.setMonitor(true);
			monitorModel.setId(monitor[0] + monitor[1]);
			monitorModel.setMtuid(null);
			monitorModel.setMtmcname(null);
			monitorModel.setParent(null);
			monitorModel.setStatus(new Double(4));
			// The label puts the set first, so set "S1" and monitor "M1" display as "S1: M1".
			monitorModel.setShortName(monitor[1] + ": " +monitor[0]);
			
			monitorsModel.add(monitorModel);
		}
		
		dataModel.setCcms_alert_folders(monitorsModel);
        return dataModel;
    }
}
