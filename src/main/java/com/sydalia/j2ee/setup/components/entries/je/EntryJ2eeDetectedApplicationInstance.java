/*
 * Detects J2EE application instances on the collector server by running the
 * je-detect-application-instances auto-discovery script. It maps fields of each detected instance
 * to setup parameters and remembers each instance's name and node-manager flag, keyed by its
 * description. Once results arrive, changeScriptResults first lets the base class adjust them,
 * then may add a sample result, then rebuilds the maps. getName and getStartedByNode read those
 * maps later and fall back to defaults before detection or for unknown descriptions.
 */
package com.sydalia.j2ee.setup.components.entries.je;

import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectXml;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.DetectorParametersConnections;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.Script;
import com.sydalia.infra.setup.core.scripts.ScriptAutoDiscovery;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.result.ScriptResult;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultXml;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;

public class EntryJ2eeDetectedApplicationInstance extends CollectionEntryDetectXml
{
	/**
	 * Value used when an instance has no managed element or its description was never recorded.
	 */
	public static final boolean STARTED_BY_NODE_DEFAULT = false;

	private static final String ELEMENT_DESCRIPTION = "description";
	private static final String ELEMENT_NAME = "name";
	private static final String ELEMENT_STARTED_BY_NODE = "managed";
	
	/**
	 * Both maps stay null until saveNames runs. They are keyed by the description text, which is
	 * also the value mapped to j2ee-application-instance.
	 */
	private Map<String, String> m_detectedNames;
	private Map<String, Boolean> m_detectedStartedByNode;
	
	public EntryJ2eeDetectedApplicationInstance(SetupProcess process) throws PssInternalException
	{
		super(process);
		
		addScope("collector-server-machine-name");
	}

	@Override
	protected String getRequiredField() throws PssInternalException
	{
		return "j2ee-application-instance";
	}

	@Override
	protected DetectorParametersConnections getXmlDetectorConnections() throws PssInternalException
	{
		DetectorParametersConnections structure = new DetectorParametersConnections();
		
		// Because the description feeds the required field, the value chosen for it is the same
		// key that getName and getStartedByNode look up.
		structure.addConnection(ELEMENT_DESCRIPTION, "j2ee-application-instance");
		structure.addConnection("type", "j2ee-type");
		structure.addConnection("version", "j2ee-version");
		structure.addConnection("javahome", "j2ee-java-home");
		structure.addConnection(ELEMENT_STARTED_BY_NODE, "j2ee-weblogic-started-by-node-manager");
		
		return structure;
	}

	@Override
	protected Script getScript() throws PssInternalException
	{
		removeDefaultsAndParameter("j2ee-application-instance");
		
		String serverMachineName = getParameters().getParameterValue("collector-server-machine-name", true);
		ScriptInput input = new ScriptInput();
		input.setAutoInput(false);
		input.addLine("SERVER", serverMachineName);
		
		ScriptAutoDiscovery script = new ScriptAutoDiscovery(getSetupProcess(), "je-detect-application-instances", input);
		script.setOptionalDetection(true);
		return script;
	}

	@Override
	protected String getXmlFilter()
	{
		return null;
	}
	
	@Override
	protected void changeScriptResults(Script script) throws PssInternalException
	{
		super.changeScriptResults(script);
		
		handleSimulateResponse(script);
		
		saveNames(script);
	}

	private void saveNames(Script script) throws PssInternalException
	{
		// Fresh maps are built on every call, so instances from an earlier detection do not
		// linger.
		m_detectedNames = new HashMap<String, String>();
		m_detectedStartedByNode = new HashMap<String, Boolean>();
		
		for (ScriptResult scriptResult : script.getScriptResults())
		{
			// Only XML results carry instance elements; any other result type is skipped.
			if (!(scriptResult instanceof ScriptResultXml))
				continue;

			ScriptResultXml resultXml = (ScriptResultXml) scriptResult;
			
			for (Element instance : XmlUtility.getChildren(resultXml.getXmlResult(), "instance"))
			{
				String description = instance.getChildText(ELEMENT_DESCRIPTION);
				String name = instance.getChildText(ELEMENT_NAME);
				String startedByNodeString = instance.getChildText(ELEMENT_STARTED_BY_NODE);
				boolean startedByNode = STARTED_BY_NODE_DEFAULT;
				
				// Boolean's string constructor gives true only for "true", ignoring case. Example:
				// "TRUE" gives true, "yes" gives false.
				if (startedByNodeString != null)
					startedByNode = new Boolean(startedByNodeString);
				
				// A later instance with the same description overwrites the earlier one in both
				// maps; a missing description element gives a null key.
				m_detectedNames.put(description, name);
				m_detectedStartedByNode.put(description, startedByNode);
			}
		}
	}

	// When the script is not actually run, adds a sample detection result instead
	private void handleSimulateResponse(Script script) throws PssInternalException
	{
		if (script.isRunScriptRequired())
			return;
		
		String serverName = getParameters().getParameterValue("collector-server-machine-name", true);
		
		// The sample holds one WebLogic instance on the configured server, named examplesServer
		// with managed set to true. saveNames therefore records that name and a true flag under
		// its description.
		String response = 
			"<detectedInstances>" +
			"<instance>" + 
			"<description>1. WebLogic(9.2) - examplesServer</description>" + 
			"<server>" + serverName + "</server>" +
			"<type>WebLogic</type>" + 
			"<version>9.2</version>" + 
			"<" + ELEMENT_NAME + ">examplesServer</" + ELEMENT_NAME + ">" + 
			"<" + ELEMENT_STARTED_BY_NODE + ">true</" + ELEMENT_STARTED_BY_NODE + ">" +
			"<config>C:\\bea\\weblogic92\\samples\\config.xml</config>" +
			"<javahome>C:\\bea\\jrockit90_150_04</javahome><managed>true</managed>" +
			"</instance>" + 
			"</detectedInstances>";
				
		ScriptResultXml scriptResultXml = new ScriptResultXml();
		scriptResultXml.setResult( XmlBuilder.loadString(response).getRoot());
		
		script.getScriptResults().add(scriptResultXml);
	}

	public String getName(String description)
	{
		// Returns an empty string, not null, when detection has not run or the description is
		// unknown.
		if (m_detectedNames == null)
			return "";
			
		String name = m_detectedNames.get(description);
		if (name == null)
			return "";
		
		return name;
	}

	public boolean getStartedByNode(String description)
	{
		// Falls back to false (STARTED_BY_NODE_DEFAULT) in the same two cases as getName.
		if (m_detectedStartedByNode == null)
			return STARTED_BY_NODE_DEFAULT;
			
		Boolean startedByNode = m_detectedStartedByNode.get(description);
		if (startedByNode == null)
			return STARTED_BY_NODE_DEFAULT;
		
		return startedByNode;
	}
}
