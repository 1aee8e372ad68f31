/*
 * Runs an SDK plug-in across four focal product types once per technology code and manages the
 * plug-out action item around it. Install first checks a registry indication path for the
 * technology. If the indication is absent, it runs phases over the focal types in one fixed order:
 * an internal then a publish script per product, then an update script for each, then an
 * action-items script for each. It finally writes the indication with a timestamp and syncs it to
 * the proxy. Whether or not the plug-in ran, install then deletes the technology's plug-out action
 * item, and uninstall queues that item when exactly one instance of the technology is found across
 * all proxies.
 */
package com.sydalia.insight.setup.components.installers.tiers;

import com.sydalia.foresight.setup.components.RegisteredProductForesight;
import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.sdk.core.SdkPlugOutCore;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeFocal;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.infra.setup.core.scripts.ScriptInput;
import com.sydalia.infra.setup.core.scripts.ScriptInstallation;
import com.sydalia.infra.setup.core.scripts.ScriptSdkPublish;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.time.EnhancedTime;

import org.jdom.Element;

public class InstallerInsightSdkPlugIn extends InstallerComponent
{
	/**
	 * Instance field initializers run after the superclass constructor returns and before the
	 * constructor body, so this code is read once from the installation and shared by every
	 * method.
	 */
	TechnologyCode m_technologyCode = this.getComponentInstallation().getComponentInstallationType().getInstallationCode().getTechnologyCode();

	public static final String SDK_REGISTRY_PATH = "/registry/products/sdk/";
	public static final String SDK_REGISTRY_SETTINGS = "/settings";

	public InstallerInsightSdkPlugIn(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException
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
		runPlugInOnDemand();
		removePlugOutActionItem();
	}

	private void removePlugOutActionItem() throws PssInternalException
	{
		ActionItem item = SdkPlugOutCore.getPlugOutActionItem(m_technologyCode);
		item.delete();
	}

	private void runPlugInOnDemand() throws PssInternalException
	{
		// the indication in the registry means the plug-in already ran for this technology
		Element plugInIndication = QuickRegistry.getTree(getSdkPlugInIndicationPath(m_technologyCode.getCode()), this.getSetupProcess(), false);
		// The indication is the only guard, so an install after one full pass skips every script.
		if (plugInIndication != null)
		{
			return;
		}

		// The indication is written only after all three phases finish, so an exception from any
		// script leaves it absent and the next install runs every phase again from the start.
		runProductsInternalAndPublish();
		// Each phase covers all four product types before the next phase starts, so every product
		// is published before any update script runs.
		runProductsUpdate();
		runProductsActionItems();
		createPlugInIndication();
	}

	private void runProductsInternalAndPublish() throws PssInternalException
	{
		runProductInternalAndPublish(RegisteredProductInfrastructure.TYPE_FOCAL);
		runProductInternalAndPublish(RegisteredProductPw.TYPE_FOCAL);
		runProductInternalAndPublish(RegisteredProductForesight.TYPE_FOCAL);
		runProductInternalAndPublish(RegisteredProductInsight.TYPE_FOCAL);
	}

	private void runProductInternalAndPublish(ComponentInstallationTypeFocal typeFocal) throws PssInternalException
	{
		runPlugInInternal(typeFocal);
		// Internal runs before publish for the same product, and each looks up the product's
		// installed database server through the setup process proxy.
		runPlugInPublish(typeFocal);
	}

	private void runPlugInInternal(ComponentInstallationTypeFocal typeFocal) throws PssInternalException
	{
		String messageCode = "-plug-in-internal";
		runScript(typeFocal, messageCode);
	}

	private void runPlugInPublish(ComponentInstallationTypeFocal typeFocal) throws PssInternalException
	{
		DbServer server = typeFocal.getInstalledDbServer(getSetupProcess().getProxy());
		// Unlike runScript, publish uses ScriptSdkPublish, which also gets the technology code and
		// the product code, and no component installation is set on it.
		ScriptSdkPublish script = new ScriptSdkPublish(getSetupProcess(), getMessageCode(typeFocal, "-plug-in-publish") , getInput(), m_technologyCode, typeFocal.getProductCode(), server );
		script.setOldStdoutFormat(true, true);
		script.invoke();
	}

	private void runProductsUpdate() throws PssInternalException
	{
		runProductUpdate(RegisteredProductInfrastructure.TYPE_FOCAL);
		runProductUpdate(RegisteredProductPw.TYPE_FOCAL);
		runProductUpdate(RegisteredProductForesight.TYPE_FOCAL);
		runProductUpdate(RegisteredProductInsight.TYPE_FOCAL);
	}

	private void runProductUpdate(ComponentInstallationTypeFocal typeFocal) throws PssInternalException
	{
		String messageCode = "-plug-in-update";
		runScript(typeFocal, messageCode);
	}

	private void runProductsActionItems() throws PssInternalException
	{
		runProductActionItems(RegisteredProductInfrastructure.TYPE_FOCAL);
		runProductActionItems(RegisteredProductPw.TYPE_FOCAL);
		runProductActionItems(RegisteredProductForesight.TYPE_FOCAL);
		runProductActionItems(RegisteredProductInsight.TYPE_FOCAL);
	}

	private void runProductActionItems(ComponentInstallationTypeFocal typeFocal) throws PssInternalException
	{
		String messageCode = "-plug-in-get-action-items";
		runScript(typeFocal, messageCode);
	}

	private String getMessageCode(ComponentInstallationTypeFocal typeFocal, String messageCode)
	{
		// For a product code "ABC" and suffix "-plug-in-update" the message code is
		// "abc-plug-in-update".
		return EnhancedString.lower(typeFocal.getProductCode().getCode()) + messageCode;
	}

	private void runScript(ComponentInstallationTypeFocal typeFocal, String messageCode) throws PssInternalException
	{
		DbServer server = typeFocal.getInstalledDbServer(getSetupProcess().getProxy());
		// Each call builds a fresh input from getInput, so scripts never share input lines.
		ScriptInstallation script = new ScriptInstallation(getSetupProcess(), getMessageCode(typeFocal, messageCode) , getInput(), server );
		script.setOldStdoutFormat(true, true);
		script.setComponentInstallation(getComponentInstallation());
		script.invoke();
	}

	private ScriptInput getInput()
	{
		ScriptInput input = new ScriptInput();
		// The value is the TechnologyCode object itself, not its getCode string.
		input.addLine("tech_code", m_technologyCode);
		return input;
	}

	private void createPlugInIndication() throws PssInternalException
	{
		String path = getSdkPlugInIndicationPath(m_technologyCode.getCode());
		RegistryWrapper.createDir(path, getSetupProcess());
		// The time is stored under plug-in-time inside the directory created just above, so that
		// directory has to be created first.
		RegistryWrapper.setValue(path + "/plug-in-time", (new EnhancedTime()).getTimeForTextMessage(), getSetupProcess());
		// Copies the indication path to the setup process's proxy, identified by its id.
		QuickRegistryFileSync.syncFileToProxyByPath(path, getSetupProcess().getProxy().getId(), false);
	}

	@Override
	protected void doUninstall() throws PssInternalException
	{
		// The count covers instances of this technology loaded from all proxies; only a count of
		// exactly one adds the plug-out item, so zero or several add nothing.
		if (DbInstances.loadAllOnAllProxies(true).filterByTechnology(m_technologyCode).size() == 1)
		{
			ActionItem item = SdkPlugOutCore.getPlugOutActionItem(m_technologyCode);
			this.getSetupProcess().getActionItems().add(item);
		}
	}

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException
	{
		return 0;
	}

	@Override
	protected int getTimeEstimationInstall() throws PssInternalException
	{
		return 80;
	}

	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException
	{
		return 0;
	}

	@Override
	protected InstallerPriority getPriority() throws PssInternalException
	{
		// Above normal, unlike the normal priority returned by the other tier installers in this
		// package.
		return InstallerPriority.INSTALL_ABOVE_NORMAL;
	}

	public static String getSdkPlugInIndicationPath(String technologyCode)
	{
		// For technology code "abc" the path is "/registry/products/sdk/abc/settings";
		// runPlugInOnDemand and createPlugInIndication both build it here, so they check and write
		// the same key.
		return SDK_REGISTRY_PATH + technologyCode + SDK_REGISTRY_SETTINGS;
	}
}
