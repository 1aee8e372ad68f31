/*
 * Offers the logon groups found by EntrySapLogonGroupDetectScript as a sorted pick list for
 * "sap-logon-group". It shares that entry's scopes except the password. The list is filled only
 * when the connection type is logon group. When the detector reports that no run is required, a
 * fixed pair of group names is listed instead.
 */
package com.sydalia.sap.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectList;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.result.ScriptResult;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultDetect;
import com.sydalia.sap.setup.components.types.SapConnectionType;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class EntrySapLogonGroup extends CollectionEntryDetectList 
{
	public EntrySapLogonGroup(SetupProcess p_setupProcess) throws PssInternalException 
	{
		super(p_setupProcess);
		// Passing false leaves sap-encrypted-password out of this entry's scope; only the detector
		// adds it.
		EntrySapLogonGroupDetectScript.addScopes(this, false);
	}

	@Override
	protected String getRequiredField() throws PssInternalException 
	{
		return "sap-logon-group";
	}
	@Override
	protected List<String> getList() throws PssInternalException 
	{
		List<String> l_list = new LinkedList<String>();
		// Any other connection type gives an empty list.
		if (!SapConnectionType.LOGON_GROUP.equals(getParameters().getParameterValue("sap-connection-type", true)))
			return l_list;
		LinkedList<ScriptResult> l_scriptResults = getScriptResult();
		// Null results also give an empty list rather than an error.
		if (l_scriptResults == null)
			return l_list;
		for (ScriptResult l_scriptResult : l_scriptResults)
		{
			if (l_scriptResult instanceof ScriptResultDetect)
			{
				ScriptResultDetect l_scriptResultDetect = (ScriptResultDetect)l_scriptResult;
				// Only results named exactly "logon-group" are kept; each value is one group, and
				// duplicates are not removed.
				if (l_scriptResultDetect.getDetectedName().equals("logon-group"))
				{
					l_list.add(l_scriptResultDetect.getDetectedValue());
				}
			}	
		}
		// Natural String order puts uppercase before lowercase, so "Three with Space" comes before
		// "logongroup1".
		Collections.sort(l_list);
		return l_list;
	}

	/**
	 * Calling isRunScriptRequired makes the detector run once if it has not already. When no run
	 * is required, the fixed two-entry list is returned instead of the detector's results.
	 */
	private LinkedList<ScriptResult> getScriptResult() throws PssInternalException 
	{
		// Needs an EntrySapLogonGroupDetectScript in the entry collection.
		EntrySapLogonGroupDetectScript l_entrySapGetLogonGroup = (EntrySapLogonGroupDetectScript)
			getEntries().getFirstEntryByClass(EntrySapLogonGroupDetectScript.class);
		if (!l_entrySapGetLogonGroup.isRunScriptRequired())
			return getScriptResultBypass();

		return l_entrySapGetLogonGroup.getScriptResult();
	}

	private LinkedList<ScriptResult> getScriptResultBypass() 
	{
		LinkedList<ScriptResult> l_scriptResults = new LinkedList<ScriptResult>();
		ScriptResultDetect l_result = new ScriptResultDetect();
		l_result.setDetectedName("logon-group");
		l_result.setDetectedValue("logongroup1");
		l_scriptResults.add(l_result);
		l_result = new ScriptResultDetect();
		l_result.setDetectedName("logon-group");
		l_result.setDetectedValue("Three with Space");
		l_scriptResults.add(l_result);
		return l_scriptResults;
	}
	@Override
	protected boolean isAllowEditChange() throws PssInternalException 
	{
	    return true;
	}

}
