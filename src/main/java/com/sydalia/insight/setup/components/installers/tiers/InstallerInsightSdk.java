/*
 * Installs and removes an SDK component for a tier instance, driven by the TechnologyCodeSdk
 * attached to the component installation type. Install first runs an install script with the SDK
 * mode, the instance database server's folder and the technology code. It then runs an
 * action-items script whose input depends on whether the SDK type is "arm". ARM SDKs pass the
 * sdk-library-path parameter, other types pass a collection directory read from the registry, and
 * the unused value is sent as "none". Uninstall runs only the action-items uninstall script, and
 * both install and uninstall require the setup process to be a SetupProcessTier.
 */
package com.sydalia.insight.setup.components.installers.tiers;

import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.process.SetupProcessTier;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.types.technology.TechnologyCodeSdk;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import org.jdom.Element;

public class InstallerInsightSdk extends InstallerComponent
{
	public InstallerInsightSdk(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException
	{
		super(setupProcess, componentInstallation);
	}

	@Override
	protected void doEdit() throws PssInternalException
	{
	}

	@Override
	protected void doInstall() throws PssInternalException
	{
		SetupProcessTier process = (SetupProcessTier)this.getSetupProcess();
		ScriptInput input = new ScriptInput();
		TechnologyCodeSdk technologyCodeSdk = (TechnologyCodeSdk)this.getComponentInstallation().getComponentInstallationType().getInstallationCode().getTechnologyCode();
		input.addLine("sdk_mode", technologyCodeSdk.getSdkTechnololgyType());
		input.addLineWithoutValue(process.getInstanceDbServer().getInstallationFolder());
		input.addLineWithoutValue(technologyCodeSdk.getCode());
		// The last argument is the negation of isArmTechnology, so it differs between ARM and
		// non-ARM technology codes.
		runScriptOnComponentServer("is-sdk-install", input, true, !technologyCodeSdk.isArmTechnology());

		// The action-items input is built separately with auto input turned off, unlike the
		// install script's input.
		input = getActionItemsScriptInput(process, technologyCodeSdk);
		runScriptOnComponentServer("is-sdk-install-actions-items", input, true, true);
	}

	private ScriptInput getActionItemsScriptInput(SetupProcessTier process, TechnologyCodeSdk technologyCodeSdk) throws PssInternalException
	{
		ScriptInput input = new ScriptInput();
		input.setAutoInput(false);
		input.addLine("sdk_mode", technologyCodeSdk.getSdkTechnololgyType());
		input.addLineWithoutValue(process.getInstanceDbServer().getInstallationFolder());

		// Both values start as "none" and exactly one is replaced, chosen by a case-insensitive
		// match of the SDK type against "arm".
		String sdkCollectionDir = "none";
		String sdkArmLib = "none";
		if (technologyCodeSdk.getSdkTechnololgyType().equalsIgnoreCase("arm"))
		{
			sdkArmLib = this.getParameters().getParameterValue("sdk-library-path", true);
		}
		else
		{
			sdkCollectionDir = getSDKCollectionDir(technologyCodeSdk.getCode());
		}

		input.addLine("sdk_source_dir", sdkCollectionDir);
		// For instance server "srv1" and instance "inst1" the key is
		// "/instances/sdk/srv1/inst1/sdk_dynamic_library", and its value is the library path or
		// "none".
		input.addLine("/instances/sdk/" + process.getInstanceServerName() + "/" + process.getInstanceName() + "/sdk_dynamic_library", sdkArmLib);
		// The bare instance path is sent as a separate line after the library key.
		input.addLineWithoutValue("/instances/sdk/" + process.getInstanceServerName() + "/" + process.getInstanceName());

		return input;
	}

	private String getSDKCollectionDir(String technologyCode) throws PssInternalException
	{
		// For technology code "abc" the registry path is
		// "registry/external/abc/etd/application/collection", and the element's dir attribute is
		// returned; JDOM returns null when that attribute is absent.
		String techConfigPath = "registry/external/" + technologyCode + "/etd/application/collection";
		Element collection = QuickRegistry.getTree(techConfigPath);
		return collection.getAttributeValue("dir");
	}

	@Override
	protected void doUninstall() throws PssInternalException
	{
		SetupProcessTier process = (SetupProcessTier)this.getSetupProcess();
		ScriptInput input = new ScriptInput();
		TechnologyCodeSdk technologyCodeSdk = (TechnologyCodeSdk)this.getComponentInstallation().getComponentInstallationType().getInstallationCode().getTechnologyCode();
		input.addLine("sdk_mode", technologyCodeSdk.getSdkTechnololgyType());
		input.addLineWithoutValue(process.getInstanceDbServer().getInstallationFolder());
		// Uninstall applies the install rule for the library key: ARM sends the configured path,
		// every other type sends "none", and no source directory line is added.
		String armLib = "none";
		if (technologyCodeSdk.getSdkTechnololgyType().equalsIgnoreCase("arm"))
		{
			armLib = this.getParameters().getParameterValue("sdk-library-path", true);
		}
		input.addLine("/instances/sdk/" + process.getInstanceServerName() + "/" + process.getInstanceName() + "/sdk_dynamic_library", armLib);
		runScriptOnComponentServer("is-sdk-uninstall-action-items", input, true, true);
	}

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException
	{
		return getTimeEstimationInstall();
	}

	@Override
	protected int getTimeEstimationInstall() throws PssInternalException
	{
		return 10;
	}

	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException
	{
		return 5;
	}

	@Override
	protected InstallerPriority getPriority() throws PssInternalException
	{
		return InstallerPriority.INSTALL_NORMAL;
	}
}
