package com.sydalia.oracle.setup.components.installers;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.parameters.complex.ComplexSubParameter;
import com.sydalia.infra.registry.sync.QuickRegistryFileSync;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.RegistryWrapper;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Marks the Oracle instances an OA instance collects from. The main Oracle instance and every RAC
 * instance get the "interpoint/oracle-applications/is-insight-oa-installed" flag under their
 * indepth-oracle product path: "1" while the OA collector is installed, "0" once it is removed.
 */
public class InstallerOaCollector extends InstallerComponent
{
	private static final String OA_INSTALLED_FLAG = "interpoint/oracle-applications/is-insight-oa-installed";
	
	public InstallerOaCollector(SetupProcess setupProcess, ComponentInstallation componentInstallation) throws PssInternalException
	{
		super(setupProcess, componentInstallation);
	}
	
	@Override
	protected void doInstall() throws PssInternalException
	{
		setOaInstalled(getParameters(), "1");
	}
	
	@Override
	protected void doEdit() throws PssInternalException
	{
		// Instances dropped from the RAC list during the edit lose the flag; the current list then
		// gets it again.
		setOaInstalled(getSetupProcess().getParametersBeforeEditChange(), "0");
		setOaInstalled(getParameters(), "1");
	}
	
	@Override
	protected void doUninstall() throws PssInternalException
	{
		setOaInstalled(getParameters(), "0");
	}
	
	/**
	 * Sets the flag on the main Oracle instance ("oracle-instance-name" on
	 * "collector-server-machine-name") and on each "oa-rac-instances" entry.
	 */
	private void setOaInstalled(Parameters parameters, String value) throws PssInternalException
	{
		setOaInstalled(parameters.getParameterValue("collector-server-machine-name", true), parameters.getParameterValue("oracle-instance-name", true), value);
		
		ComplexParameter racInstances = (ComplexParameter) parameters.getParameter("oa-rac-instances", false);
		// No RAC list means only the main instance is marked.
		if (racInstances == null)
		{
			return;
		}
		for (ComplexSubParameter racInstance : racInstances.getSubParameters())
		{
			setOaInstalled(racInstance.getAttribute("server").getValue(), racInstance.getAttribute("name").getValue(), value);
		}
	}
	
	private void setOaInstalled(String oracleServerName, String oracleInstanceName, String value) throws PssInternalException
	{
		String productPath = RegisteredProductOracle.getRegistryProduct(oracleServerName, oracleInstanceName);
		RegistryWrapper.setValue(productPath + OA_INSTALLED_FLAG, value, getSetupProcess());
		QuickRegistryFileSync.syncFileToProxyByPath(productPath, getSetupProcess().getProxy().getId(), false);
	}
	
	@Override
	protected InstallerPriority getPriority() throws PssInternalException
	{
		return InstallerPriority.INSTALL_NORMAL;
	}
	
	@Override
	protected int getTimeEstimationInstall() throws PssInternalException
	{
		return 1;
	}
	
	@Override
	protected int getTimeEstimationEdit() throws PssInternalException
	{
		return getTimeEstimationInstall();
	}
	
	@Override
	protected int getTimeEstimationUninstall() throws PssInternalException
	{
		return 1;
	}
}
