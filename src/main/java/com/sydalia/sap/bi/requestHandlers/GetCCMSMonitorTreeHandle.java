/*
 * Builds the nodes of one CCMS monitor's tree as folder models whose id and parent strings link
 * them into a hierarchy. Rows from CCMSGetter are read by column position, and level-1 rows are
 * skipped. Level-2 nodes are parented to the monitor itself, and deeper nodes to their parent
 * index plus the monitor name. An optional flag also drops nodes whose status equals 1.0.
 */
package com.sydalia.sap.bi.requestHandlers;

import com.sydalia.sap.bi.BIBusinessLogic.CCMSAlerts.CCMSGetter;
import com.sydalia.sap.bi.BIBusinessLogic.CCMSAlerts.CCMSParams;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;

import java.util.ArrayList;

import nuf.sapui.processchains.model.sapui_processchains__dataModel;
import nuf.sapui.processchains.model.sapui_processchains_ccms_alert_folders;

public class GetCCMSMonitorTreeHandle implements RequestHandlerAPI
{
    public sapui_processchains__dataModel handle(Parameters params) throws SapBiException
    {
    	sapui_processchains__dataModel dataModel = new sapui_processchains__dataModel();
    	CCMSGetter ccms = new CCMSGetter(params);
        CCMSParams ccmsParameters = new CCMSParams(params);
    	
    	
        String showMteWithAlerts  = params.getShowOnlyMTEWithAlerts();
        // parseBoolean yields true only for "true" in any letter case. A null or any other text
        // leaves the filter off.
        boolean showOnlyMTEWithAlertsFlag = Boolean.parseBoolean(showMteWithAlerts);

		String monitorName = ccmsParameters.getMonitorName();
		String monitorSet = ccmsParameters.getMonitorSet();
		
		ArrayList<sapui_processchains_ccms_alert_folders> nodesModel = new ArrayList<sapui_processchains_ccms_alert_folders>();
		Double greenStatus = new Double(1.0);
		
		for (String[] node : ccms.getMonitorTreeNodes(monitorName, monitorSet))
		{
			String ALLEVINTRE = node[9];
			
			// Level-1 rows are skipped entirely, so level-2 nodes hang directly off the monitor
			// entry below.
			if (ALLEVINTRE.equals("1"))
			{
				continue;
			}
			String STATUS = node[15];
			Double formattedStatus = new Double(STATUS);
			// Double.equals compares the parsed value, so "1" and "1.0" both count as 1.0 and are
			// hidden when the flag is set. Any non-numeric status throws NumberFormatException.
			if (showOnlyMTEWithAlertsFlag && formattedStatus.equals(greenStatus))
			{
				continue;
			}
			
			String ALPARINTRE = node[10];
			String ALIDXINTRE = node[8];
			String MTMCNAME = node[1];
			String MTUID = node[3];
			String shortName = node[12];
			
			sapui_processchains_ccms_alert_folders nodeModel = new sapui_processchains_ccms_alert_folders();
			nodeModel.setMonitorName(monitorName);
			nodeModel.setMonitorSet(monitorSet);
			nodeModel.setMonitor(false);
			// The id is the node index followed by the monitor name. Deeper nodes build their
			// parent the same way from their parent index, so a node with index "12" is found by
			// children whose parent index is "12".
			nodeModel.setId(ALIDXINTRE + monitorName);
			nodeModel.setMtuid(MTUID);
			nodeModel.setMtmcname(MTMCNAME);
			nodeModel.setShortName(shortName);
			String parent;
			
			if (ALLEVINTRE.equals("2"))
			{
				// Name followed by set is the same string GetCCMSMonitorsHandler uses as a
				// monitor's id, so level-2 nodes attach to that monitor folder.
				parent = monitorName + monitorSet;
			}
			else {parent = ALPARINTRE + monitorName;}
			nodeModel.setParent(parent);
			nodeModel.setStatus(formattedStatus);
			nodesModel.add(nodeModel);
		}
		
		dataModel.setCcms_alert_folders(nodesModel);
        return dataModel;
    }
}
