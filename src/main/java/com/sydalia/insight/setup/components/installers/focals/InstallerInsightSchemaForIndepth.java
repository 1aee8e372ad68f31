/*
 * Installs the Insight schema for another product by delegating to one InsightSchemaInstallScript
 * built in the constructor. Install, uninstall and edit all call the same doWork, so the three
 * actions differ only in what the script itself works out. Each time estimate comes from the
 * script too, and the priority depends on the kind of setup process.
 */
package com.sydalia.insight.setup.components.installers.focals;

import com.sydalia.infra.setup.components.processes.SetupProcessFramework;
import com.sydalia.infra.setup.core.components.ComponentInstallation;
import com.sydalia.infra.setup.core.installers.InstallerComponent;
import com.sydalia.infra.setup.core.installers.InstallerPriority;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.pw.setup.components.utils.SchemaInstallScript;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallerInsightSchemaForIndepth extends InstallerComponent {
	/**
	 * Built once at construction and reused by every action and estimate.
	 */
	private SchemaInstallScript m_schemaScript;
	/**
	 * Code of the other product; it becomes the schema suffix, e.g. "XY" gives "ISXY".
	 */
	private String				m_otherProduct;
	
	public InstallerInsightSchemaForIndepth(SetupProcess setupProcess, ComponentInstallation componentInstallation, ProductCode otherProduct) throws PssInternalException {
		super(setupProcess, componentInstallation);
		m_otherProduct = otherProduct.getCode();
		// The script is created with getSetupProcess(), so the parent constructor must run first
		// to store the process.
		m_schemaScript = new InsightSchemaInstallScript(getSetupProcess(), m_otherProduct, componentInstallation);
	}

	@Override
	protected void doInstall() throws PssInternalException {
		// The same call serves install, uninstall and edit.
		m_schemaScript.doWork();		
	}

	@Override
	protected void doUninstall() throws PssInternalException {
		m_schemaScript.doWork();
	}

	@Override
	protected void doEdit() throws PssInternalException {
		m_schemaScript.doWork();
	}

	@Override
	protected InstallerPriority getPriority() {
		// Framework setups run this at INSTALL_BELOW_LOW; every other setup process type gets
		// INSTALL_BELOW_NORMAL.
		if (getSetupProcess() instanceof SetupProcessFramework) {
			return InstallerPriority.INSTALL_BELOW_LOW;
		} else {
			return InstallerPriority.INSTALL_BELOW_NORMAL;
		}
	}

	@Override
	protected int getTimeEstimationEdit() throws PssInternalException {
		// All three estimates ask the same script, so they return the same value.
		return m_schemaScript.getTimeEstimation();
	}

	@Override
	protected int getTimeEstimationInstall() throws PssInternalException {
		return m_schemaScript.getTimeEstimation();
	}

	@Override
	protected int getTimeEstimationUninstall()
			throws PssInternalException {
		return m_schemaScript.getTimeEstimation();
	}
}
