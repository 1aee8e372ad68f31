/*
 * Offers the versions of the chosen web server type for web-server-version, filtered by
 * application type, and requires the default to come from that list. For the IIS type code,
 * handleDefaults first runs the ww-detect-server-ver script on the collector server. It stores the
 * first detected value as the default before the inherited default handling runs. The entry is
 * enabled only in install mode and only when the web type has a version list, the same condition
 * under which EntryWebPorts adds this field to its scope.
 */
package com.sydalia.web.setup.components.entries.apptier;

import com.sydalia.infra.applications.core.ApplicationType;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectList;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.scripts.ScriptCollection;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.result.ScriptResult;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultDetect;
import com.sydalia.infra.setup.core.types.mode.SetupModeInstall;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.configuration.CollectorInstallConfiguration;
import com.sydalia.web.setup.components.configuration.WebServerType;
import com.sydalia.web.setup.components.processes.SetupProcessTierWeb;
import com.sydalia.web.setup.components.types.WebServerTypeCode;

import java.util.LinkedList;
import java.util.List;

public class EntryWebServerVersion extends CollectionEntryDetectList {

	public EntryWebServerVersion(SetupProcess parent) throws PssInternalException {
		super(parent);
		addScope("web-type");
		addScope("collector-server-machine-name");
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "web-server-version";
	}

	protected boolean isDefaultMustBeFromList() {
		return true;
	}

	/**
	 * The configured web type, resolved from the parameters, returns the version names that apply
	 * to the current application type.
	 */
	protected List<String> getList() throws PssInternalException {
		String applicationType = new ApplicationType(getParameters()).getType();
		return CollectorInstallConfiguration.getInstance().getWebServerType(getParameters()).getWebServerVersionNames(applicationType);
	}
	
	
	protected void handleDefaults() throws PssInternalException
	{
		String webType = getParameters().getParameterValue("web-type", true);
		if (WebServerTypeCode.IIS.equals(webType))
			detectIisVersion();
		// Runs after detection so the inherited handling sees the detected value as the default.
		super.handleDefaults();		
	}

	private void detectIisVersion() throws PssInternalException
	{
		SetupProcessTierWeb setupProcess = (SetupProcessTierWeb) getSetupProcess(); 
		ScriptInput inputDetectServerVer = new ScriptInput();
		inputDetectServerVer.setAutoInput(false);
		SetupProcessTierWeb spAppTiw = ((SetupProcessTierWeb) getSetupProcess());
		String i3Root = spAppTiw.getCollectorDbServer().getInstallationFolder();
		inputDetectServerVer.addLine("i3root", i3Root);
		// The server type is always the IIS code here, and the configuration file falls back to an
		// empty string when not set.
		inputDetectServerVer.addLine("server-type", WebServerTypeCode.IIS.toString());
		inputDetectServerVer.addLine("configuration-file", getParameters().getParameterValueWithDefault("web-configuration-file", ""));
		
		//run the script
		ScriptCollection sc=new ScriptCollection(getSetupProcess(),"ww-detect-server-ver",inputDetectServerVer,setupProcess.getCollectorDbServer());
		sc.setOptionalDetection(true);
		sc.setOldStdoutFormat(true, true);

		sc.invoke();
		LinkedList<ScriptResult> row=sc.getScriptResults();

		// With no results the default becomes the empty string; otherwise only the first result is
		// used, e.g. two detected rows yield the first row's value.
		String result="";
		if (row.size()>0)
		{
			ScriptResultDetect scriptResultDetect = (ScriptResultDetect)row.getFirst();
			result=scriptResultDetect.getDetectedValue();			
		}		
		
		getDefaults().setDefaultValue(getRequiredField(), result);
				
	}

	@Override
	protected boolean isEnabled() throws PssInternalException
	{
		if (getSetupProcess().getMode() instanceof SetupModeInstall)
		{
			WebServerType webServerType = CollectorInstallConfiguration.getInstance().getWebServerType(getParameters());
			return webServerType.isVersionListEnabled();
		}
		else
			return false;
	}
}
