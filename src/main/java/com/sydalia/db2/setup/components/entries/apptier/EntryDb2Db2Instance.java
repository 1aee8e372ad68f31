/*
 * Detects DB2 instances on the collector server by running the ud-detect-instances script
 * collection, then offers the detected instance names as a sorted pick list for db2-instance. The
 * script object is kept in m_script so other entries, notably EntryDb2Database, can read the same
 * results through getScriptResult. When the script reports that running it is not required, a
 * fixed set of detection results is used instead.
 */
package com.sydalia.db2.setup.components.entries.apptier;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectList;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.scripts.ScriptCollection;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.result.ScriptResult;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultDetect;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class EntryDb2Db2Instance extends CollectionEntryDetectList
{
	/**
	 * This is null until the first runDetectScript call. getList replaces it on every call, while
	 * getScriptResult creates it only if it is still null.
	 */
	private ScriptCollection m_script;
	/**
	 * Detection names join their parts with this separator, as in "db2inst1/db2-port" or
	 * "db2inst1/QA/db2-cluster-name".
	 */
	public static final String DETECT_SEPETATOR = "/";

	public EntryDb2Db2Instance(SetupProcess process) throws PssInternalException 
	{
		super(process);
		
		addScope("collector-server-machine-name");
	}

	@Override
	protected String getRequiredField() throws PssInternalException 
	{
		return "db2-instance";
	}

	@Override
	protected List<String> getList() throws PssInternalException 
	{
		List<String> list = new LinkedList<>();
		
		runDetectScript();
		
		// Only ScriptResultDetect entries named exactly "db2-instance" become choices.
		// Per-instance keys are skipped here, such as the "<instance>/db2-database" keys that
		// EntryDb2Database reads.
		for(ScriptResult result : getScriptResult())
		{
			if (!(result instanceof ScriptResultDetect))
			{
				continue;
			}
			
			ScriptResultDetect resultDetect = (ScriptResultDetect)result;
			
			if (resultDetect.getDetectedName().equals("db2-instance"))
			{
				list.add(resultDetect.getDetectedValue());
			}
		}
		
		Collections.sort(list);
		
		return list;
	}
	
	private void 	runDetectScript() throws PssInternalException
	{
		ScriptInput input = getScriptInput();
		
		// The cast throws ClassCastException unless the setup process is a SetupProcessTier; the
		// script is aimed at that process's instance DB server.
		SetupProcessTier process = (SetupProcessTier)getSetupProcess();
		
		m_script = new ScriptCollection(process, "ud-detect-instances", input, process.getInstanceDbServer());
		
		m_script.invoke();
	}
	
	private ScriptInput getScriptInput() throws PssInternalException
	{
		ScriptInput input = new ScriptInput();
		
		Parameters parameters = getParameters();
		
		// The script's only input line is the collector server machine name, taken from the
		// collected parameters.
		input.addLine("collector-server-machine-name",
				parameters.getParameterValue("collector-server-machine-name", true));
		
		return input;
	}
	
	public LinkedList<ScriptResult> getScriptResult() throws PssInternalException
	{
		// Starting the script lazily lets callers such as EntryDb2Database read results even when
		// getList has not run yet.
		if (m_script == null)
		{
			runDetectScript();
		}
		
		// isRunScriptRequired chooses the source: when it is true the script's own results are
		// returned, otherwise the fixed list is returned.
		if (m_script.isRunScriptRequired())
		{
			return m_script.getScriptResults();
		}
		
		return getScriptResultBypass();
	}
	
	
	// Fixed detection results used when the script does not need to run
	private LinkedList<ScriptResult> getScriptResultBypass() 
	{
		
		// A new list is built on each call. With it, getList offers [db2inst1], and
		// EntryDb2Database for instance db2inst1 matches two "db2inst1/db2-database" results and
		// offers [QA, SAMPLE] after sorting.
		LinkedList<ScriptResult> results = new LinkedList<>();
		
		ScriptResultDetect detect;
		
		detect = new ScriptResultDetect();
		detect.setDetectedName("db2-instance");
		detect.setDetectedValue("db2inst1");
		
		results.add(detect);

		detect = new ScriptResultDetect();
		detect.setDetectedName("db2inst1/db2-port");
		detect.setDetectedValue("50001");
		
		results.add(detect);

		detect = new ScriptResultDetect();
		detect.setDetectedName("db2inst1/db2-partition");
		detect.setDetectedValue("0");
		
		results.add(detect);
		
		detect = new ScriptResultDetect();
		detect.setDetectedName("db2inst1/db2-cluster-type");
		detect.setDetectedValue("SA");
		
		results.add(detect);
		
		detect = new ScriptResultDetect();
		detect.setDetectedName("db2inst1/db2-database");
		detect.setDetectedValue("QA");
		
		results.add(detect);
		
		detect = new ScriptResultDetect();
		detect.setDetectedName("db2inst1/db2-database");
		detect.setDetectedValue("SAMPLE");
		
		results.add(detect);
		
		detect = new ScriptResultDetect();
		detect.setDetectedName("db2inst1/QA/db2-cluster-name");
		detect.setDetectedValue("db2inst1.QA(buildhost.example)");
		
		results.add(detect);
		
		detect = new ScriptResultDetect();
		detect.setDetectedName("db2inst1/QA/db2-cluster-phys-id");
		detect.setDetectedValue("db2inst1.QA.0.buildhost.example");
		
		results.add(detect);
		
		detect = new ScriptResultDetect();
		detect.setDetectedName("db2inst1/SAMPLE/db2-cluster-name");
		detect.setDetectedValue("db2inst1.SAMPLE(buildhost.example)");
		
		results.add(detect);
		
		detect = new ScriptResultDetect();
		detect.setDetectedName("db2inst1/SAMPLE/db2-cluster-phys-id");
		detect.setDetectedValue("db2inst1.SAMPLE.0.buildhost.example");
		
		results.add(detect);
		
		
		return results;
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException 
	{
		return CollectionEntryPriority.HIGH;
	}
}
