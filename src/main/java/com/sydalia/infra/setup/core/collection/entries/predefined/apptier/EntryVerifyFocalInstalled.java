/*
 * Verifies that one product's focal component is installed on the setup process's proxy, with
 * optional gates. execute returns early on a database-type mismatch when runOnlyOnOracle is set,
 * when the indication parameter is false, or in GUI mode. Otherwise it calls verifyInstalled,
 * which checks the focal's removal state when the focal is installed and throws error 17700 when
 * it is not.
 */
package com.sydalia.infra.setup.core.collection.entries.predefined.apptier;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.components.entries.focals.EntryFocalRemovalState;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeFocal;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.configuration.ProxyConfiguration;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryVerifyFocalInstalled extends CollectionEntryNoResponse {

	private ComponentInstallationTypeFocal m_focal;
	private TechnologyCode m_technology;
	/**
	 * Optional boolean parameter name; when it is set and its value is false, the check is
	 * skipped.
	 */
	private String m_existParameterName;
	/**
	 * Tri-state: null runs on any environment, true only on Oracle, false only on non-Oracle
	 * environments.
	 */
	private Boolean m_runOnlyOnOracle;

	public EntryVerifyFocalInstalled(SetupProcess setupProcess, ComponentInstallationTypeFocal focal, TechnologyCode technology) throws PssInternalException {
		this(setupProcess, focal, technology, null, null);
	}

	public EntryVerifyFocalInstalled(SetupProcess setupProcess, ComponentInstallationTypeFocal focal, TechnologyCode technology, String indicationParameterName, Boolean runOnlyOnOracle) throws PssInternalException {
		super(setupProcess);
		m_focal = focal;
		m_technology = technology;

		m_existParameterName = indicationParameterName;
		if (m_existParameterName != null)
			addScope(m_existParameterName);

		addScope("detected-proxy-id");
		m_runOnlyOnOracle = runOnlyOnOracle;
	}

	@Override
	protected void execute() throws PssInternalException {

		// The proxy configuration is read only when a restriction was given.
		if (m_runOnlyOnOracle != null) {
			ProxyConfiguration proxyConfig = new ProxyConfiguration(getSetupProcess().getProxy());

			if (m_runOnlyOnOracle && !proxyConfig.isOracleEnvironment())
				return;

			if (!m_runOnlyOnOracle && proxyConfig.isOracleEnvironment())
				return;

		}
		if (m_existParameterName != null && !getParameters().getParameterValueAsBoolean(m_existParameterName, true))
			return;

		// In GUI mode the check never runs, whatever the other gates decide.
		if (getSetupProcess().isGuiMode())
			return;

		verifyInstalled(m_focal, m_technology, getSetupProcess().getProxy());
	}

	public void verifyInstalled(ComponentInstallationTypeFocal componentFocal, TechnologyCode technologyCode, DbProxy proxy) throws PssInternalException {
		if (componentFocal.isInstalled(proxy)) {
			// An installed focal is still passed, by product code, to
			// EntryFocalRemovalState.verify before the check succeeds.
			EntryFocalRemovalState.verify(proxy, componentFocal.getProductCode());
			return;
		}

		InfraException expcetion = new InfraException(null, "required component not installed");
		expcetion.setErrorNumber(17700);
		expcetion.setParameter("technology", technologyCode.getCode());
		expcetion.setParameter("required-installation", componentFocal.getInstallationCode());
		expcetion.setParameter("required-product", componentFocal.getProductCode());
		throw expcetion;
	}
}
