/*
 * Runs a web-tier component through install, edit and uninstall by invoking a fixed sequence of
 * external setup scripts on one target server. Each script gets a key/value ScriptInput built from
 * setup parameters, the server's OS properties and registry values. The constructor loads the
 * target server and records whether the instance already had dynamic instrumentation or filter
 * installations, and every input builder reads those three fields. Install runs five scripts, edit
 * runs three, and uninstall runs four, each list in a fixed order. Only the detection script
 * writes back, storing its results in the parameters as the complex parameter
 * web-detected-generic.
 */
package com.sydalia.web.setup.components.installers;

import com.sydalia.infra.cluster.core.install.SetupProcessTierWithCluster;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceInstallations;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.parameters.complex.ComplexParameterAttribute;
import com.sydalia.infra.parameters.complex.ComplexSubParameter;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.installers.InstallerProcessOnce;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.ScriptInstallation;
import com.sydalia.infra.setup.core.scripts.result.ScriptResult;
import com.sydalia.infra.setup.core.scripts.result.ScriptResultDetect;
import com.sydalia.infra.setup.core.types.mode.SetupModeEdit;
import com.sydalia.infra.setup.core.types.mode.SetupModeInstall;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.web.setup.components.RegisteredProductWeb;
import com.sydalia.web.setup.components.processes.SetupProcessTierWeb;
import com.sydalia.web.setup.components.types.WebServerTypeCode;

/**
 * Web - general installation, edit or uninstallation
 */
public class InstallerWebGeneral extends InstallerProcessOnce
{
	/** Instance input server */
	private DbServer m_server;
	/** Was dynamic installed */
	private boolean m_isDynamicInstalled;
	/** Was server side installed */
	private boolean m_isServerSideInstalled;

	/**
	 * constructor
	 * @param setupProcess process
	 * @throws PssInternalException in case of error
	 */
	public InstallerWebGeneral(SetupProcess setupProcess) throws PssInternalException
	{
		// The superclass must be built first because calculatePreviousValues reads
		// getSetupProcess(); once the constructor returns, m_server and both previous-installation
		// flags are fixed for the life of this installer.
		super(setupProcess);
		// Previous values are computed once, before any script runs, so the prev-* inputs reflect
		// the instance as it stood when the installer was created and not after ww-install-web has
		// changed it.
		calculatePreviousValues();
	}

	/**
	 * Detection runs last, after install, agent update, post-install and action items, so
	 * web-detected-generic is written only when every earlier script returned; an exception from
	 * any step propagates and the later steps never run.
	 */
	@Override protected void doInstall() throws PssInternalException 
	{
		callInstallWebScript();
		callUpdateAgentScript();
		callPostInstallWebScript();
		callInstallActionItemsScript();
		callDetectWebScript();
	}

	/**
	 * Edit reruns the install, agent update and action-item scripts but skips post-install and
	 * detection, so web-detected-generic is not rebuilt in edit mode.
	 */
	@Override protected void doEdit() throws PssInternalException
	{
		callInstallWebScript();
		callUpdateAgentScript();
		callInstallActionItemsScript();
	}

	/**
	 * Pre-uninstall, uninstall, post-uninstall and action-item removal run strictly in this order;
	 * an exception from one step propagates out and skips the remaining ones.
	 */
	@Override protected void doUninstall() throws PssInternalException
	{
		callPreUninstallScript();
		callUninstallScript();
		callPostUninstallScript();
		callUninstallActionItemsScript();
	}
	
	@Override protected InstallerPriority getPriority() throws PssInternalException
	{
		return InstallerPriority.INSTALL_NORMAL;
	}

	/**
	 * The estimates are fixed constants: install 30, uninstall 25, edit 20, matching the three do*
	 * paths above.
	 */
	@Override protected int getTimeEstimationInstall() throws PssInternalException
	{
		return 30;
	}
	
	@Override protected int getTimeEstimationUninstall() throws PssInternalException
	{
		return 25;
	}

	@Override protected int getTimeEstimationEdit() throws PssInternalException
	{
		return 20;
	}
	
	/**
	 * Installer loads component installation to filter items by component. Do it by relevant installation of this component
	 *  
	 * @param setupProcess configuration
	 * @return the installation
	 * @throws PssInternalException in case of error
	 */
	public static ComponentInstallation getComponentInstallation(SetupProcess setupProcess) throws PssInternalException
	{
		// The cast requires a SetupProcessTierWeb; any other process type throws
		// ClassCastException here, before any lookup.
		SetupProcessTierWeb process = (SetupProcessTierWeb)setupProcess;
		
		ComponentInstallation components;
		
		// Filters take precedence: if both component installations exist the filters one is
		// returned, and the dynamic-instrumentation one is used only when no filters installation
		// is present, e.g. when only dynamic instrumentation is selected.
		components = process.getComponentsInstallations().getComponentInstallation(RegisteredProductWeb.TYPE_FILTERS);
		if (components != null)
		{
			return components;
		}

		components = process.getComponentsInstallations().getComponentInstallation(RegisteredProductWeb.TYPE_DYNAMIC_INSTRUMENTATION);
		if (components != null)
		{
			return components;
		}
		
		// Reached when neither component installation exists in the process; both action-item
		// scripts call this before invoke, so they fail without running their script.
		throw new InfraException(null, "failed locating relevant installation for action item");
	}
	
	/**
	 * Stdin for ww-install-web
	 * @return needed std in 
	 * @throws PssInternalException in case of error
	 */
	private ScriptInput getStdin() throws PssInternalException
	{
		// Builds the input shared by ww-install-web and ww-detect-general-instance-properties;
		// each caller calls this separately, so the input is built twice per install.
		SetupProcessTierWeb process = (SetupProcessTierWeb)getSetupProcess(); 
		Parameters parameters = getParameters();

		//input:
		//the correct type as string: iis, apache etc.
		WebServerTypeCode type = WebServerTypeCode.produce(parameters);

		ScriptInput ret = new ScriptInput();
		// disable auto input
    ret.setAutoInput(false);

		// i3root is the installation folder of the collector DB server, not of m_server, which is
		// the machine the script runs against.
		ret.addLine("i3root", process.getCollectorDbServer().getInstallationFolder());
		ret.addLine("server-name", m_server.getName());
		// Reads with a second argument of true are used for values the scripts need as given; the
		// ...WithDefault reads pass an empty string as the default.
		ret.addLine("cluster-name", parameters.getParameterValue("cluster-name", true));
		ret.addLine("is-cluster", parameters.getParameterValue("is-cluster", true));
		ret.addLine("instance-name", parameters.getParameterValue("instance-name", true));
		ret.addLine("real-name", parameters.getParameterValueWithDefault("web-real-name", ""));
		// server-type is the WebServerTypeCode produced from the parameters, while the uninstall
		// builders pass the raw web-type string instead.
		ret.addLine("server-type", type);
		ret.addLine("server-version", parameters.getParameterValueWithDefault("web-server-version", ""));

		// Configuration lines are sent only for types that are not empty-configuration; within
		// that block Oracle AS adds apache-conf-file and IIS adds iis-id, and any other type adds
		// neither.
		if (!type.isEmptyConfiguration())
		{
			ret.addLine("configuration-file", parameters.getParameterValueWithDefault("web-configuration-file", ""));
			if (WebServerTypeCode.ORACLE_AS.equals(type))
			{
					ret.addLine("apache-conf-file", parameters.getParameterValue("web-apache-configuration-file", true));
			}
			if (WebServerTypeCode.IIS.equals(type))
			{
				ret.addLine("iis-id", parameters.getParameterValue("web-iis-instance-number", true));
			}
			ret.addLine("app-type", parameters.getParameterValue("web-application-used", true));
			ret.addLine("app-version", parameters.getParameterValueWithDefault("web-application-used-version", ""));
			ret.addLine("install-directories", "");
			ret.addLine("restart-server", 0);

			// prev-client-side and prev-dynamic-inst both mirror m_isDynamicInstalled, and
			// prev-manual-inst is always 0; e.g. an instance with a filters installation only
			// yields prev-server-side 1, prev-client-side 0, prev-dynamic-inst 0.
			ret.addLine("prev-server-side", (m_isServerSideInstalled ? 1 : 0));
			ret.addLine("prev-client-side", (m_isDynamicInstalled ? 1 : 0));
			ret.addLine("prev-manual-inst", 0);
			ret.addLine("prev-dynamic-inst", (m_isDynamicInstalled ? 1 : 0));			
		}

		ret.addLine("doc-root", process.getWebServerRoot());

		// client-side and dynamic-inst come from the same install-dynamic-instrumentation
		// parameter and are therefore always equal; e.g. install-filters true with dynamic
		// instrumentation false gives server-side 1, client-side 0, dynamic-inst 0, and
		// manual-inst is fixed at 0.
		ret.addLine("server-side", parameters.getParameterValueAsBoolean("install-filters", true) ? 1 : 0);
		ret.addLine("client-side", parameters.getParameterValueAsBoolean("install-dynamic-instrumentation", true) ? 1 : 0);
		ret.addLine("dynamic-inst", parameters.getParameterValueAsBoolean("install-dynamic-instrumentation", true) ? 1 : 0);
		ret.addLine("manual-inst", 0);

		// The OS lines dereference m_server and the objects its getters return, so they require
		// the server loaded in the constructor to be non-null.
		ret.addLine("os-type", m_server.getOsType().toString());
		ret.addLine("os-flavor", m_server.getOsFlavor().toString());
		ret.addLine("os-version", m_server.getOsVersion().toString());
		ret.addLine("os-model", m_server.getOsHardwareModel());
		ret.addLine("os-bits", m_server.getBits());
		ret.addLine("web-server-bits", parameters.getParameterValueWithDefault("web-server-bits", ""));

		ret.addLine("instance-id", process.getAllocatedInstanceId(true));

		// v9 upgrade
		addV9Upgrade(ret);

		return ret;
	}
	
	/**
	 * Invoke ww-install-web
	 * @throws PssInternalException in case of error
	 */
	private void callInstallWebScript() throws PssInternalException
	{
		// The first flag of setOldStdoutFormat is true for every script here; the second is true
		// only for detection and the two action-item scripts.
		ScriptInstallation script = new ScriptInstallation(getSetupProcess(), "ww-install-web", getStdin(), m_server); 
		script.setOldStdoutFormat(true, false);
		script.invoke();
	}
	
	/**
	 * Invoke ww-detect-general-instance-properties
	 * @throws PssInternalException in case of error
	 */
	private void callDetectWebScript() throws PssInternalException
	{
		// Detection receives exactly the same input as the install script, because both are built
		// by getStdin.
		ScriptInstallation script = new ScriptInstallation(getSetupProcess(), "ww-detect-general-instance-properties", getStdin(), m_server); 
		script.setOldStdoutFormat(true, true);
		script.invoke();
		
		// The parameter is created empty before checking results, so even when the script is not
		// required it is still stored, with no sub-parameters.
		ComplexParameter generic = new ComplexParameter("web-detected-generic", "");
		
		// fill detection requirements
		if (script.isRunScriptRequired())
		{
			for (ScriptResult result : script.getScriptResults())
			{
				// Only detect results become sub-parameters; e.g. three results of which two are
				// ScriptResultDetect yield two sub-parameters, each with a path and a value
				// attribute.
				if (!(result instanceof ScriptResultDetect)) 
				{
					continue;
				}
	
				ScriptResultDetect detect = (ScriptResultDetect)result;
				ComplexSubParameter subParam = new ComplexSubParameter();	
				subParam.addAttribute(new ComplexParameterAttribute("path", detect.getDetectedName()));
				subParam.addAttribute(new ComplexParameterAttribute("value", detect.getDetectedValue()));
				generic.addSubParameter(subParam);
			}
		}
		getParameters().setParameter(generic);
	}	
	
	/**
	 * Invoke ww-install-update-agent
	 * @throws PssInternalException in case of error
	 */
	private void callUpdateAgentScript() throws PssInternalException
	{
		// The type is produced before the guard even though it is used only inside it.
		SetupProcessTierWeb process = (SetupProcessTierWeb)getSetupProcess(); 
		Parameters parameters = getParameters();
		
		WebServerTypeCode type = WebServerTypeCode.produce(parameters);
		// The whole agent update is skipped when dynamic instrumentation is not selected, so
		// inside the block client-side is always 1; only prev-client-side can differ, from
		// m_isDynamicInstalled.
		if (parameters.getParameterValueAsBoolean("install-dynamic-instrumentation", true))
		{
			ScriptInput ret = new ScriptInput();
	    // set auto input to false for using of prev parameters     
	    ret.setAutoInput(false);
			
			ret.addLine("instance-name", parameters.getParameterValue("instance-name", true));			
			ret.addLine("real-name", parameters.getParameterValueWithDefault("web-real-name", ""));
			ret.addLine("server-type", type);
			ret.addLine("configuration-file", parameters.getParameterValueWithDefault("web-configuration-file", ""));
			ret.addLine("server-version", parameters.getParameterValueWithDefault("web-server-version", ""));
			// Unlike getStdin, app-type and configuration-file are read with empty defaults here,
			// so this script runs even when they are not set.
			ret.addLine("app-type", parameters.getParameterValueWithDefault("web-application-used", ""));
			ret.addLine("app-version", parameters.getParameterValueWithDefault("web-application-used-version", ""));
			ret.addLine("root-directory", process.getWebServerRoot());
			ret.addLine("manual-inst", 0);
			ret.addLine("modify-inst", 0);
			ret.addLine("instance-id", process.getAllocatedInstanceId(true));
			ret.addLine("collect-extended", parameters.getParameterValueAsBoolean("web-detected-collect-extended-information", true) ? 1 : 0);
			ret.addLine("client-side", parameters.getParameterValueAsBoolean("install-dynamic-instrumentation", true) ? 1 : 0);
			ret.addLine("prev-client-side", (m_isDynamicInstalled ? 1 : 0));

			ScriptInstallation script = new ScriptInstallation(process, "ww-install-update-agent", ret, m_server);
			// An expected time of 0 is set for agent update, post-install and the three uninstall
			// scripts, but not for install-web, detection or the action-item scripts.
			script.setExpectedTimeSeconds(0);
			script.setOldStdoutFormat(true, false);
			script.invoke();
		}
	}

	/**
	 * Invoke ww-web-post-install
	 * @throws PssInternalException in case of error
	 */
	private void callPostInstallWebScript() throws PssInternalException
	{
		// Post-install input mirrors getStdin but has no prev-* flags, no doc-root and no
		// instance-id, never sends apache-conf-file even for Oracle AS, and adds modify-inst 0.
		SetupProcessTierWeb process = (SetupProcessTierWeb)getSetupProcess(); 
		Parameters parameters = getParameters();
		
		//input:
		//the correct type as string: iis, apache etc.
		WebServerTypeCode type = WebServerTypeCode.produce(parameters);
		ScriptInput ret = new ScriptInput();
    // set auto input to false for using of prev parameters     
    ret.setAutoInput(false);
		
		ret.addLine("i3root", process.getCollectorDbServer().getInstallationFolder());
		ret.addLine("real-name", parameters.getParameterValueWithDefault("web-real-name", ""));
		ret.addLine("server-name", m_server.getName());
		ret.addLine("instance-name", parameters.getParameterValue("instance-name", true));			
		ret.addLine("server-type", type);
		ret.addLine("server-version", parameters.getParameterValueWithDefault("web-server-version", ""));
		if (!type.isEmptyConfiguration())
		{
			ret.addLine("configuration-file", parameters.getParameterValueWithDefault("web-configuration-file", ""));
			if (WebServerTypeCode.IIS.equals(type))
			{
				ret.addLine("iis-id", parameters.getParameterValue("web-iis-instance-number", true));
			}
			ret.addLine("app-type", parameters.getParameterValue("web-application-used", true));
			ret.addLine("app-version", parameters.getParameterValueWithDefault("web-application-used-version", ""));
			ret.addLine("install-directories", "");
			ret.addLine("restart-server", 0);
		}

		ret.addLine("server-side", parameters.getParameterValueAsBoolean("install-filters", true) ? 1 : 0);
		ret.addLine("client-side", parameters.getParameterValueAsBoolean("install-dynamic-instrumentation", true) ? 1 : 0);
		ret.addLine("dynamic-inst", parameters.getParameterValueAsBoolean("install-dynamic-instrumentation", true) ? 1 : 0);
		ret.addLine("manual-inst", 0);

		ret.addLine("os-type", m_server.getOsType().toString());
		ret.addLine("os-flavor", m_server.getOsFlavor().toString());
		ret.addLine("os-version", m_server.getOsVersion().toString());
		ret.addLine("os-model", m_server.getOsHardwareModel());
		ret.addLine("os-bits", m_server.getBits());
		ret.addLine("web-server-bits", parameters.getParameterValueWithDefault("web-server-bits", ""));
		
		ret.addLine("modify-inst", 0);

		// v9 upgrade
		addV9Upgrade(ret);
		
		ScriptInstallation script = new ScriptInstallation(process, "ww-web-post-install", ret, m_server);
		script.setExpectedTimeSeconds(0);
		script.setOldStdoutFormat(true, false);
		script.invoke();
	}

	/**
	 * Invoke ww-web-action-items
	 * @throws PssInternalException in case of error
	 */
	private void callInstallActionItemsScript() throws PssInternalException
	{
		// Action items combine the install-side fields, the prev-* flags, the site name, cluster
		// data and the v9-upgrade flag into the richest input of the installer.
		SetupProcessTierWeb process = (SetupProcessTierWeb)getSetupProcess(); 
		Parameters parameters = getParameters();
		
		//input:
		//the correct type as string: iis, apache etc.
		WebServerTypeCode type = WebServerTypeCode.produce(parameters);
		ScriptInput ret = new ScriptInput();
    // set auto input to false for using of prev parameters     
    ret.setAutoInput(false);
		
		ret.addLine("i3root", process.getCollectorDbServer().getInstallationFolder());
		ret.addLine("server-name", m_server.getName());
		ret.addLine("instance-name", parameters.getParameterValue("instance-name", true));			
		ret.addLine("real-name", parameters.getParameterValueWithDefault("web-real-name", ""));
		ret.addLine("server-type", type);

		// The registry path is computed for every mode but used only in the edit branch below.
		String registryPath = new WebRegistry(getParameters()).getPathGeneral(true);

		if (!type.isEmptyConfiguration())
		{
			// Inside the configuration block server-version is read with true here, while the
			// other builders read it with an empty default.
			ret.addLine("server-version", parameters.getParameterValue("web-server-version", true));
			ret.addLine("configuration-file", parameters.getParameterValueWithDefault("web-configuration-file", ""));

			if (WebServerTypeCode.ORACLE_AS.equals(type))
			{
				ret.addLine("apache-conf-file", parameters.getParameterValue("web-apache-configuration-file", true));
			}

			if (WebServerTypeCode.IIS.equals(type))
			{
				ret.addLine("iis-id", parameters.getParameterValue("web-iis-instance-number", true));
			}

			ret.addLine("app-type", parameters.getParameterValue("web-application-used", true));
			ret.addLine("app-version", parameters.getParameterValueWithDefault("web-application-used-version", ""));
			ret.addLine("install-directories", "");

			ret.addLine("restart-server", 0);
		}

		ret.addLine("server-side", parameters.getParameterValueAsBoolean("install-filters", true) ? 1 : 0);
		ret.addLine("client-side", parameters.getParameterValueAsBoolean("install-dynamic-instrumentation", true) ? 1 : 0);
		ret.addLine("dynamic-inst", parameters.getParameterValueAsBoolean("install-dynamic-instrumentation", true) ? 1 : 0);
		ret.addLine("manual-inst", 0);
		
		// prev-doc-root is always sent empty and is-action-upgrade always 0, while the prev side
		// flags come from the constructor's lookup.
		ret.addLine("prev-server-side", (m_isServerSideInstalled ? 1 : 0));
		ret.addLine("prev-client-side", (m_isDynamicInstalled ? 1 : 0));
		ret.addLine("prev-manual-inst", 0);
		ret.addLine("prev-doc-root", "");		
		ret.addLine("prev-dynamic-inst", (m_isDynamicInstalled ? 1 : 0));			
		ret.addLine("is-action-upgrade", 0);

		ret.addLine("doc-root", process.getWebServerRoot());
		ret.addLine("site-name", parameters.getParameterValueWithDefault("web-site-name", ""));

		ret.addLine("os-type", m_server.getOsType().toString());
		ret.addLine("os-flavor", m_server.getOsFlavor().toString());
		ret.addLine("os-version", m_server.getOsVersion().toString());
		ret.addLine("os-model", m_server.getOsHardwareModel());
		ret.addLine("os-bits", m_server.getBits());
		ret.addLine("web-server-bits", parameters.getParameterValueWithDefault("web-server-bits", ""));

		
		//for edit mode, we have to take previous parameter value
		if (process.getMode() instanceof SetupModeEdit)
		{
				if ((WebServerTypeCode.APACHE.equals(type)) ||
					(WebServerTypeCode.IPLANET.equals(type)))
				{
					//take the previous value
					ret.addLine("prev-web-server-bits", RegistryWrapper.getValue(registryPath + "/general/web-server-bits", process));
				}
		}
		
		// instance-id and modify-inst go after the mode-specific line, and cluster data and
		// v9-upgrade come last.
		ret.addLine("instance-id", process.getAllocatedInstanceId(true));

		ret.addLine("modify-inst", 0);

		// action items cluster data!
		InstallerWebGeneral.addClusterInput(ret, parameters);

		// v9 upgrade
		addV9Upgrade(ret);
		
		// getComponentInstallation can throw InfraException here, so a missing filters and
		// dynamic-instrumentation installation stops this step before the script is invoked.
		ScriptInstallation script = new ScriptInstallation(process, "ww-web-action-items", ret, m_server);
		script.setOldStdoutFormat(true, true);
		script.setComponentInstallation(getComponentInstallation(process));
		script.invoke();
	}

	/**
	 * Add the v9-upgrade to script input
	 * @param input script input
	 * @throws PssInternalException in err
	 */
	private void addV9Upgrade(ScriptInput input) throws PssInternalException
	{
		// The v9-upgrade flag is looked up under the instance registry path plus
		// general/v9-upgrade for the process's proxy id; when no value is found the string false
		// is sent. Every script builder calls this, so each script gets exactly one v9-upgrade
		// line.
		WebRegistry registry = new WebRegistry(getParameters());
		String v9Upgrade = QuickRegistry.getValueWithDefault(registry.getPathInstance(true) + "general/v9-upgrade", 
				getSetupProcess().getProxy().getId(), "false");
		input.addLine("v9-upgrade", v9Upgrade);
	}
	
	/** 
	 * Add the cluster input to script input
	 * 
	 * @param input script input
	 * @param parameters parameters
	 * @throws PssInternalException in err
	 */
	public static void addClusterInput(ScriptInput input, Parameters parameters) throws PssInternalException
	{
		// Public and static so it needs only an input and parameters; is_first_cluster_instance
		// uses underscores unlike the other keys, and is-advanced-edit becomes false when that
		// parameter is absent.
		input.addLine("is_first_cluster_instance", isFirstClusterInstance(parameters));
		// setup-mode and is-cluster go through addLineDirect with the parameters rather than an
		// explicitly read value.
		input.addLineDirect("setup-mode", parameters);
		input.addLineDirect("is-cluster", parameters);
		boolean isAdvancedEdit = parameters.getParameterValueAsBooleanWithDefault("is-advanced-edit", false);
		input.addLine("is-advanced-edit", isAdvancedEdit);
	}
	
	/**
	 * Return is first cluster instance
	 * @param parameters parameters
	 * @return true if it is the first
	 * @throws PssInternalException in err
	 */
	private static boolean isFirstClusterInstance(Parameters parameters) throws PssInternalException
	{
			// Delegates to the cluster helper with the web technology, so the answer is per
			// technology and not per component.
			return SetupProcessTierWithCluster.isFirstClusterInstance(parameters, RegisteredProductWeb.TECHNOLOGY_WEB);
	}
	
	// ///////////////////////////////////////////////////////////
	// //////////// functions for uninstaller ////////////////////
	// ///////////////////////////////////////////////////////////
	
	/**
	 * Invoke ww-web-pre-uninstall
	 * @throws PssInternalException in case of error
	 */
	private void callPreUninstallScript() throws PssInternalException
	{
		// Uninstall-side builders use the raw web-type string as server-type instead of producing
		// a WebServerTypeCode, and read app-type with an empty default.
		SetupProcessTierWeb process = (SetupProcessTierWeb)getSetupProcess(); 
		Parameters parameters = getParameters();
		
		//input:
		//the correct type as string: iis, apache etc.
		String type = parameters.getParameterValue("web-type", true);
		ScriptInput ret = new ScriptInput();
    // set auto input to false for using of prev parameters     
    ret.setAutoInput(false);
		
		// Pre-uninstall has no instance-name, doc-root or instance-id line, unlike the other three
		// uninstall scripts.
		ret.addLine("i3root", process.getCollectorDbServer().getInstallationFolder());
		ret.addLine("real-name", parameters.getParameterValueWithDefault("web-real-name", ""));
		ret.addLine("server-type", type);
		ret.addLine("server-version", parameters.getParameterValueWithDefault("web-server-version", ""));
		ret.addLine("configuration-file", parameters.getParameterValueWithDefault("web-configuration-file", ""));
		
		if (WebServerTypeCode.ORACLE_AS.equals(type))
		{
			ret.addLine("apache-conf-file", parameters.getParameterValue("web-apache-configuration-file", true));
		}
		
		if (WebServerTypeCode.IIS.equals(type))
		{
			ret.addLine("iis-id",	parameters.getParameterValue("web-iis-instance-number", true));
		}
		
		ret.addLine("app-type", parameters.getParameterValueWithDefault("web-application-used", ""));
		ret.addLine("app-version", parameters.getParameterValueWithDefault("web-application-used-version", ""));

		ret.addLine("server-side",
				(parameters.getParameterValueAsBoolean("install-filters", true) ? 1
						: 0));
		ret.addLine("client-side",
				(parameters.getParameterValueAsBoolean("install-dynamic-instrumentation", true) ? 1
						: 0));
		ret.addLine("dynamic-inst", parameters.getParameterValueAsBoolean("install-dynamic-instrumentation", true) ? 1 : 0);
		ret.addLine("manual-inst", 0);
		
		ret.addLine("os-type", m_server.getOsType().toString());
		ret.addLine("os-flavor", m_server.getOsFlavor().toString());
		ret.addLine("os-version", m_server.getOsVersion().toString());
		ret.addLine("os-model", m_server.getOsHardwareModel());
		ret.addLine("os-bits", m_server.getBits());

		// v9 upgrade
		addV9Upgrade(ret);

		ScriptInstallation script = new ScriptInstallation(process, "ww-web-pre-uninstall", ret, m_server);
		script.setExpectedTimeSeconds(0);
		script.setOldStdoutFormat(true, false);
		script.invoke();
	}

	/**
	 * Invoke ww-uninstall-web
	 * @throws PssInternalException in case of error
	 */
	private void callUninstallScript() throws PssInternalException
	{
		SetupProcessTierWeb process = (SetupProcessTierWeb)getSetupProcess(); 
		// Parameters are read from the process directly here, while the other builders use the
		// installer's getParameters().
		Parameters parameters = process.getParameters();
		
		//input:
		//the correct type as string: iis, apache etc.
		String type = parameters.getParameterValue("web-type", true);
		ScriptInput ret = new ScriptInput();
    // set auto input to false for using of prev parameters     
    ret.setAutoInput(false);
		
		// instance-name is added through addLineDirect with the parameters, as in the
		// post-uninstall and uninstall action-item builders.
		ret.addLineDirect("instance-name", parameters);			
		ret.addLine("i3root", process.getCollectorDbServer().getInstallationFolder());
		ret.addLine("real-name", parameters.getParameterValueWithDefault("web-real-name", ""));
		ret.addLine("server-type", type);
		ret.addLine("server-version", parameters.getParameterValueWithDefault("web-server-version", ""));
		ret.addLine("configuration-file", parameters.getParameterValueWithDefault("web-configuration-file", ""));
		
		if (WebServerTypeCode.ORACLE_AS.equals(type))
		{
			ret.addLine("apache-conf-file", parameters.getParameterValue("web-apache-configuration-file", true));
		}
		
		if (WebServerTypeCode.IIS.equals(type))
		{
			ret.addLine("iis-id",	parameters.getParameterValue("web-iis-instance-number", true));
		}
		
		ret.addLine("app-type", parameters.getParameterValueWithDefault("web-application-used", ""));
		ret.addLine("app-version", parameters.getParameterValueWithDefault("web-application-used-version", ""));
		ret.addLine("doc-root", process.getWebServerRoot());

		ret.addLine("server-side",
				(parameters.getParameterValueAsBoolean("install-filters", true) ? 1
						: 0));
		ret.addLine("client-side",
				(parameters.getParameterValueAsBoolean("install-dynamic-instrumentation", true) ? 1
						: 0));
		ret.addLine("dynamic-inst", (parameters.getParameterValueAsBoolean("install-dynamic-instrumentation", true) ? 1 : 0));

		ret.addLine("manual-inst", 0);
		
		ret.addLine("os-type", m_server.getOsType().toString());
		ret.addLine("os-flavor", m_server.getOsFlavor().toString());
		ret.addLine("os-version", m_server.getOsVersion().toString());
		ret.addLine("os-model", m_server.getOsHardwareModel());
		ret.addLine("os-bits", m_server.getBits());
		ret.addLine("instance-id", process.getAllocatedInstanceId(true));

		// v9 upgrade
		addV9Upgrade(ret);

		ScriptInstallation script = new ScriptInstallation(process, "ww-uninstall-web", ret, m_server);
		script.setExpectedTimeSeconds(0);
		script.setOldStdoutFormat(true, false);
		script.invoke();
	}

	/**
	 * Invoke ww-web-post-uninstall
	 * @throws PssInternalException in case of error
	 */
	private void callPostUninstallScript() throws PssInternalException
	{
		// Post-uninstall adds iis-id for IIS but never apache-conf-file, and adds modify-inst 0
		// before the v9-upgrade line.
		SetupProcessTierWeb process = (SetupProcessTierWeb)getSetupProcess(); 
		Parameters parameters = getParameters();

		//input:
		//the correct type as string: iis, apache etc.
		String type = parameters.getParameterValue("web-type", true);
		ScriptInput ret = new ScriptInput();
    // set auto input to false for using of prev parameters     
    ret.setAutoInput(false);
		
		ret.addLineDirect("instance-name", parameters);			
		ret.addLine("i3root", process.getCollectorDbServer().getInstallationFolder());
		ret.addLine("real-name", parameters.getParameterValueWithDefault("web-real-name", ""));
		ret.addLine("server-type", type);
		ret.addLine("server-version", parameters.getParameterValueWithDefault("web-server-version", ""));
		ret.addLine("configuration-file", parameters.getParameterValueWithDefault("web-configuration-file", ""));
		
		if (WebServerTypeCode.IIS.equals(type))
		{
			ret.addLine("iis-id",	parameters.getParameterValue("web-iis-instance-number", true));
		}
		
		ret.addLine("app-type", parameters.getParameterValueWithDefault("web-application-used", ""));
		ret.addLine("app-version", parameters.getParameterValueWithDefault("web-application-used-version", ""));
		ret.addLine("doc-root", process.getWebServerRoot());

		ret.addLine("server-side",
				(parameters.getParameterValueAsBoolean("install-filters", true) ? 1
						: 0));
		ret.addLine("client-side",
				(parameters.getParameterValueAsBoolean("install-dynamic-instrumentation", true) ? 1
						: 0));
		ret.addLine("dynamic-inst", (parameters.getParameterValueAsBoolean("install-dynamic-instrumentation", true) ? 1 : 0));

		ret.addLine("manual-inst", 0);

		ret.addLine("os-type", m_server.getOsType().toString());
		ret.addLine("os-flavor", m_server.getOsFlavor().toString());
		ret.addLine("os-version", m_server.getOsVersion().toString());
		ret.addLine("os-model", m_server.getOsHardwareModel());
		ret.addLine("os-bits", m_server.getBits());
		
		ret.addLine("modify-inst", 0);

		// v9 upgrade
		addV9Upgrade(ret);

		ScriptInstallation script = new ScriptInstallation(process, "ww-web-post-uninstall", ret, m_server);
		script.setExpectedTimeSeconds(0);
		script.setOldStdoutFormat(true, false);
		script.invoke();
	}

	/**
	 * Invoke ww-web-uninstall-action-items
	 * @throws PssInternalException in case of error
	 */
	private void callUninstallActionItemsScript() throws PssInternalException 
	{
		SetupProcessTierWeb process = (SetupProcessTierWeb)getSetupProcess(); 
		Parameters parameters = getParameters();

		//input:
		//the correct type as string: iis, apache etc.
		String type = parameters.getParameterValue("web-type", true);
		ScriptInput ret = new ScriptInput();
    // set auto input to false for using of prev parameters     
    ret.setAutoInput(false);
		
		// This is the only uninstall input with both modify-inst and instance-id, and it also
		// carries cluster data.
		ret.addLineDirect("instance-name", parameters);			
		ret.addLine("i3root", process.getCollectorDbServer().getInstallationFolder());
		ret.addLine("real-name", parameters.getParameterValueWithDefault("web-real-name", ""));
		ret.addLine("server-type", type);
		ret.addLine("server-version", parameters.getParameterValueWithDefault("web-server-version", ""));
		ret.addLine("configuration-file", parameters.getParameterValueWithDefault("web-configuration-file", ""));
		
		if (WebServerTypeCode.ORACLE_AS.equals(type))
		{
			ret.addLine("apache-conf-file", parameters.getParameterValue("web-apache-configuration-file", true));
		}
		
		if (WebServerTypeCode.IIS.equals(type))
		{
			ret.addLine("iis-id",	parameters.getParameterValue("web-iis-instance-number", true));
		}
		
		ret.addLine("app-type", parameters.getParameterValueWithDefault("web-application-used", ""));
		ret.addLine("app-version", parameters.getParameterValueWithDefault("web-application-used-version", ""));
		ret.addLine("doc-root", process.getWebServerRoot());
		ret.addLine("server-side", (parameters.getParameterValueAsBoolean("install-filters", true) ? 1 : 0));
		ret.addLine("client-side", (parameters.getParameterValueAsBoolean("install-dynamic-instrumentation", true) ? 1 : 0));
		ret.addLine("dynamic-inst", (parameters.getParameterValueAsBoolean("install-dynamic-instrumentation", true) ? 1 : 0));
		ret.addLine("modify-inst", 0);

		ret.addLine("os-type", m_server.getOsType().toString());
		ret.addLine("os-flavor", m_server.getOsFlavor().toString());
		ret.addLine("os-version", m_server.getOsVersion().toString());
		ret.addLine("os-model", m_server.getOsHardwareModel());
		ret.addLine("os-bits", m_server.getBits());

		ret.addLine("manual-inst", 0);
		ret.addLine("instance-id", process.getAllocatedInstanceId(true));

		// v9 upgrade
		addV9Upgrade(ret);
		
		// cluster info
		SetupProcessTierWithCluster setupProcessTierWithCluster = new SetupProcessTierWithCluster(getSetupProcess());
		// Cluster data for removal comes from SetupProcessTierWithCluster.addUninstallScriptInput,
		// not from addClusterInput, so none of the addClusterInput keys is added here.
		setupProcessTierWithCluster.addUninstallScriptInput(ret);
		
		ScriptInstallation script = new ScriptInstallation(process, "ww-web-uninstall-action-items", ret, m_server);
		script.setOldStdoutFormat(true, true);
		// As on install, the component installation must resolve to filters or dynamic
		// instrumentation, or InfraException is thrown before the script runs.
		script.setComponentInstallation(getComponentInstallation(process));
		script.invoke();		
	}
	
	/**
	 * Trasforms directories as complex parameter to script input
	 * 
	 * @param installDirectories complex parameter without convert
	 * @param scriptParameterName name of the input to script
	 * @param ret script input to fill
	 * @throws PssInternalException in err
	 */
	public static void directoriesComplexParameterToScriptInput(ComplexParameter installDirectories, String scriptParameterName, ScriptInput ret) throws PssInternalException
	{
		// A null parameter yields one empty line; otherwise a header line directories is followed
		// by one line per entry, all under the same key, e.g. two directories give three lines.
		if (installDirectories == null) 
		{
			 ret.addLine(scriptParameterName, ""); // no directories
		}
		else 
		{
			ret.addLine(scriptParameterName, "directories");
	    // Entries come from toScriptInputLines with directory as the attribute name and true as
	    // the flag, in the order that method returns them.
	    for (String line : installDirectories.toScriptInputLines("directory", true))
	    {
	     	ret.addLine(scriptParameterName, line);
	    }
    }  
	}

	/**
	 * detect previous `dynamic_inst` and `server-side`
	 * @throws PssInternalException in err
	 */
	private void calculatePreviousValues() throws PssInternalException
	{
		// The cast requires a SetupProcessTierWeb, as in every builder; the method is called only
		// from the constructor.
		SetupProcessTierWeb process = (SetupProcessTierWeb)getSetupProcess();
		
		m_isDynamicInstalled = false;
		m_isServerSideInstalled = false;
		
		// in install mode unmonitored servers and instances are ignored, in edit mode they are included
    boolean includeUnmonitored = true;
		// Unmonitored servers and instances are excluded only in install mode; edit and any other
		// mode include them.
		if (process.getMode() instanceof SetupModeInstall)
		{
			includeUnmonitored = false;
		}
		
		String name;
		name = process.getParameters().getParameterValue("collector-server-machine-name", true);
		// The target server is found by the process proxy and the collector-server-machine-name
		// parameter, and later steps use it without a null check.
		m_server = DbServer.loadByProxyAndName(process.getProxy(), name,
				includeUnmonitored, true);
		
		String instanceName = process.getParameters().getParameterValue("instance-name", true);
		// With no existing web instance of this name both flags stay false, so a fresh install
		// sends 0 for every prev-* flag.
		DbInstance instance = DbInstance.loadByServerTechnologyAndName(m_server, 
				RegisteredProductWeb.TECHNOLOGY_WEB, instanceName, includeUnmonitored, false);	
		if (instance != null)
		{
			DbInstanceInstallations installations = instance.getInstanceInstallations(true);
			// Each flag is set when at least one installation of that component type exists; e.g.
			// a filters installation only sets m_isServerSideInstalled and leaves
			// m_isDynamicInstalled false.
			if (installations.filterByComponentType(RegisteredProductWeb.TYPE_DYNAMIC_INSTRUMENTATION).size() > 0)
			{
				m_isDynamicInstalled = true;
			}
			if (installations.filterByComponentType(RegisteredProductWeb.TYPE_FILTERS).size() > 0)
			{
				m_isServerSideInstalled = true;
			}
		}
	}

	/**
	 * Trasforms application files as complex parameter to script input
	 * 
	 * @param installFiles complex parameter without convert
	 * @param ret script input to fill
	 */
	public static void applicationsComplexParameterToScriptInput(ComplexParameter installFiles, ScriptInput ret) 
	{
		// A null parameter adds nothing, unlike the directories helper, which still sends one
		// empty line.
		if (installFiles == null) 
		{
			return;
		}
		
    // Each non-empty path attribute becomes its own application-files line; e.g. the values /a, an
    // empty string and null produce a single line for /a.
    for (String path : installFiles.getCrossAttributeValues("path"))
    {
        //safety
        if ((path == null) || (path.equals(""))) continue;
    	ret.addLine("application-files", path);
    }
	}
}
