/*
 * Offers the databases of the chosen DB2 instance as a sorted pick list for the db2-database
 * field. It reads them from the detection results already held by the EntryDb2Db2Instance entry
 * rather than running a script of its own, and it is scoped to db2-instance and
 * collector-server-machine-name.
 */
package com.sydalia.db2.setup.components.entries.apptier;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectList;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.result.ScriptResult;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultDetect;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class EntryDb2Database extends CollectionEntryDetectList
{

	public EntryDb2Database(SetupProcess process) throws PssInternalException 
	{
		super(process);
		
		addScope("db2-instance");
		addScope("collector-server-machine-name");
	}

	@Override
	protected String getRequiredField() throws PssInternalException 
	{
		return "db2-database";
	}

	@Override
	protected List<String> getList() throws PssInternalException 
	{
		List<String> databaseList = new LinkedList<String>();
		
		// Requires an EntryDb2Db2Instance entry in the same collection; that entry's
		// getScriptResult runs the detection script if the script has not run yet.
		EntryDb2Db2Instance detect = 
				(EntryDb2Db2Instance)getEntries().getFirstEntryByClass(EntryDb2Db2Instance.class);
		
		LinkedList<ScriptResult> list = detect.getScriptResult();
		
		// Database detection names take the form <instance>/db2-database, so db2-instance
		// "db2inst1" gives the key "db2inst1/db2-database". Only results whose name matches this
		// key exactly are kept.
		String detectedDatabase = getParameters().getParameterValue("db2-instance",true) + "/" + 
									"db2-database";
		
		for(ScriptResult result : list)
		{
			if (!(result instanceof ScriptResultDetect))
			{
				continue;
			}
			
			ScriptResultDetect resultDetect = (ScriptResultDetect)result;
			
			if (resultDetect.getDetectedName().equals(detectedDatabase))
			{
				databaseList.add(resultDetect.getDetectedValue());
			}
		}
		
		// Clear the default value of this field
		getDefaults().removeDefaultValue(getRequiredField());
		
		Collections.sort(databaseList);
		
		return databaseList;
	}

}
