/*
 * Runs the detect script for the chosen collector server and sorts each detected instance into one
 * of two rowsets, general or web. EntryDotNetDetectType and EntryDotNetDetectWebInstances look
 * this entry up by class and read those rowsets, so they see results only after execute has run;
 * before that they see the empty rowsets the constructor creates. The server name from
 * collector-server-machine-name goes into the script input and the result filter, and, when the
 * script is not run, into the keys of the fixed bypass results.
 */
package com.sydalia.dotnet.setup.components.entries.apptier;

import com.sydalia.dotnet.setup.components.processes.SetupProcessTierDotNet;
import com.sydalia.dotnet.setup.components.types.DotNetInstanceType;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.DetectorParametersConnections;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.UiResponseFormatter;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptCollection;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultDetect;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.Iterator;

import org.jdom.Element;

public class EntryDotNetDetectInstances extends CollectionEntryNoResponse
{
	/**
	 * Rowsets for rows whose type matched general or web. resetResults replaces them rather than
	 * clearing them, so a reference fetched earlier keeps its old content.
	 */
	private Element m_generalDetectedInstances;
	private Element m_webDetectedInstances;

	public EntryDotNetDetectInstances(SetupProcess setupProcess) throws PssInternalException
	{
		super(setupProcess);
		
		// Adds both parameters to this entry's scope; execute reads only
		// collector-server-machine-name.
		addScope("detected-proxy-id");
		addScope("collector-server-machine-name");
		
		// Creating the rowsets here keeps the getters from returning null before execute runs.
		this.resetResults();
	}
	
	@Override
	protected void execute() throws PssInternalException
	{
		Element detectedInstances;
		Iterator<?> iterator;
		Element currentEntry;
		Element destinationElement;
		String type;
		Element newRow;

		SetupProcessTierDotNet setupProcess = (SetupProcessTierDotNet)getSetupProcess();
		DbServer dbServer = setupProcess.getInstanceDbServer();
		// Each run starts from empty rowsets, so rows from an earlier run do not pile up.
		this.resetResults();
		
		String server = this.getParameters().getParameterValue("collector-server-machine-name", true);
		
		ScriptInput scriptInput = new ScriptInput();
		scriptInput.setAutoInput(false);
		scriptInput.addLine("server-name", server);
		scriptInput.addLine("home-dir", dbServer.getInstallationFolder());
		
		// The script runs against the instance database server, whose installation folder was also
		// passed as home-dir.
		ScriptCollection scriptDetect = new ScriptCollection(this.getSetupProcess(), "dn-col-detect", scriptInput, dbServer);
		scriptDetect.setOldStdoutFormat(true, true);
		DetectorParametersConnections connection = new DetectorParametersConnections();
		// default-instance-name is connected to instance-name, and the other three fields pass
		// through under their own names. The filter limits results to this server's path, so with
		// server host1 only results under /instances/DN/host1 are kept.
		connection.addConnection("default-instance-name", "instance-name");
		connection.addImmediateConnection("process-name");		
		connection.addImmediateConnection("type");
		connection.addImmediateConnection("application-name");
		connection.setFilter("/instances/DN/" + this.getParameters().getParameterValue("collector-server-machine-name", true));				
		scriptDetect.invoke();
		
		// Runs after invoke, so when the script is not required the fixed results join the
		// collection before the response is formatted.
		this.addResultsBypass(scriptDetect);

		detectedInstances = UiResponseFormatter.getDetectedResponse(scriptDetect, connection);
		
		// Reads the rowset child of the formatted response; each row element in it is one detected
		// instance.
		iterator = detectedInstances.getChild("rowset").getChildren("row").iterator();
		
		// Distribute the detected rows into the rowset matching their instance type
		while(iterator.hasNext())
		{
			currentEntry = (Element)iterator.next();
			type = currentEntry.getChildText("type");
			// A row whose type matches neither general nor web, including one with no type, is
			// skipped.
			destinationElement = this.getRowsetByType(type);
			if(destinationElement == null)
			{
				continue;
			}
			
			// removeContent detaches the children from the source row, so they move into the new
			// row. JDOM does not let one node have two parents.
			newRow = new Element("row");
			newRow.addContent(currentEntry.removeContent());
			destinationElement.addContent(newRow);
		
		}		
	}

	// Adds fixed detection results when the detect script is not run
	private void addResultsBypass(ScriptCollection collection) throws PssInternalException
	{
		// When the collection says the script must run, the real script output is used and nothing
		// is added here.
		if(collection.isRunScriptRequired())
		{
			return;
		}
		
		String server = this.getParameters().getParameterValue("collector-server-machine-name", true);		
		// Each result name is the prefix plus a field name. With server host1 the names become
		// /instances/DN/host1/IIS7/ followed by the field, which passes the filter set in execute.
		String prefix = "/instances/DN/" + server + "/IIS7/";
		ScriptResultDetect result;
				
		// The four fields of the first fixed instance include default-instance-name, which execute
		// connects to instance-name.
		result = new ScriptResultDetect();
		result.setDetectedName(prefix + "application-name");
		result.setDetectedValue("IIS7");
		collection.getScriptResults().add(result);

		result = new ScriptResultDetect();
		result.setDetectedName(prefix + "process-name");
		result.setDetectedValue("w3wp.exe");
		collection.getScriptResults().add(result);		
		
		result = new ScriptResultDetect();
		result.setDetectedName(prefix + "type");
		result.setDetectedValue("web");
		collection.getScriptResults().add(result);		
		
		result = new ScriptResultDetect();
		result.setDetectedName(prefix + "default-instance-name");
		result.setDetectedValue("AspNetIIS7");
		collection.getScriptResults().add(result);
		
		// Switching the prefix makes the next four results a separate instance under the same
		// server.
		prefix = "/instances/DN/" + server + "/SQL1/";

		result = new ScriptResultDetect();
		result.setDetectedName(prefix + "sql-instance");
		result.setDetectedValue(EnhancedString.upper(server));
		collection.getScriptResults().add(result);

		result = new ScriptResultDetect();
		result.setDetectedName(prefix + "process-name");
		result.setDetectedValue("C:\\Program Files\\Microsoft SQL Server\\MSSQL.1\\MSSQL\\Binn\\sqlservr.exe");
		collection.getScriptResults().add(result);		
		
		result = new ScriptResultDetect();
		result.setDetectedName(prefix + "type");
		result.setDetectedValue("sql-server");
		collection.getScriptResults().add(result);		
		
		result = new ScriptResultDetect();
		result.setDetectedName(prefix + "default-instance-name");
		result.setDetectedValue("SqlServer2005");
		collection.getScriptResults().add(result);		
	}

	/**
	 * Returns the live rowset field itself, so rows added to it show up through the getters; null
	 * marks a type that is not collected.
	 */
	private Element getRowsetByType(String type) throws PssInternalException
	{
		if(DotNetInstanceType.GENERAL.equals(type))
		{
			return m_generalDetectedInstances;
		}
		if(DotNetInstanceType.WEB.equals(type))
		{
			return m_webDetectedInstances;
		}
		
		return null;
	}

	/**
	 * The getters return the current rowsets directly, not copies.
	 */
	public Element getGeneralDetectedInstances()
	{
		return m_generalDetectedInstances;
	}
	
	public Element getWebDetectedInstances()
	{
		return m_webDetectedInstances;
	}

	private void resetResults()
	{
		// Both rowsets start as empty, detached rowset elements until execute fills them.
		m_generalDetectedInstances = new Element("rowset");
		m_webDetectedInstances = new Element("rowset");
	}
}
