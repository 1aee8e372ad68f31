/*
 * Returns the process chain group names from ProcessChainsData as group models, in the order
 * received. Names that are empty or only whitespace are skipped.
 */
package com.sydalia.sap.bi.requestHandlers;

import com.sydalia.sap.bi.BIBusinessLogic.ProcessChains.ProcessChainsData;
import com.sydalia.sap.bi.communication.Parameters;
import com.sydalia.sap.bi.communication.SapBiException;

import java.util.ArrayList;

import nuf.sapui.processchains.model.sapui_processchains__dataModel;
import nuf.sapui.processchains.model.sapui_processchains_sap_groups;

public class ProcessChainGroupsHandler implements RequestHandlerAPI
{
    public sapui_processchains__dataModel handle(Parameters params) throws SapBiException
    {
    	ProcessChainsData pcData = new ProcessChainsData(params);
    	ArrayList<String> groupList = pcData.getGroups();

    	ArrayList<sapui_processchains_sap_groups> pcGroups = new ArrayList<sapui_processchains_sap_groups>();
    	for (String group : groupList)
    	{
    		// Trimming is used only for this test, so a name like " G " is stored with its spaces.
    		if (group.trim().length() == 0)
    		{
    			continue;
    		}
    		
    		sapui_processchains_sap_groups currentGroup = new sapui_processchains_sap_groups();
    		currentGroup.setGroupName(group);
    		pcGroups.add(currentGroup);
    	}

    	sapui_processchains__dataModel dataModel = new sapui_processchains__dataModel();
    	dataModel.setSap_groups(pcGroups);
    	return dataModel;
    }
}
