/*
 * Verifies that the focal components of five products are installed on the setup process's proxy.
 * execute checks them in a fixed order: infrastructure, PW, alerts, insight, then foresight. The
 * first missing one stops the run with error 17524, naming the technology and the missing
 * component.
 */
package com.sydalia.infra.setup.core.collection.entries.predefined.apptier;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsFocal;
import com.sydalia.foresight.setup.components.RegisteredProductForesight;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeFocal;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryAppTierRequiresFramework extends CollectionEntryNoResponse {

	/**
	 * Only reported in the error; it does not change which components are checked.
	 */
	private TechnologyCode m_technologyCode;

	public EntryAppTierRequiresFramework(SetupProcess setupProcess, TechnologyCode technologyCode) throws PssInternalException {
		super(setupProcess);
		m_technologyCode = technologyCode;
		// Scoped on the detected proxy because every check runs against that proxy.
		addScope("detected-proxy-id");
	}

	@Override
	protected void execute() throws PssInternalException {
		// The proxy is fetched once and shared by all five checks.
		DbProxy proxy = getSetupProcess().getProxy();
		verifyInstalled(RegisteredProductInfrastructure.TYPE_FOCAL, m_technologyCode, proxy);
		verifyInstalled(RegisteredProductPw.TYPE_FOCAL, m_technologyCode, proxy);
		verifyInstalled(RegisteredProductAlertsFocal.TYPE_FOCAL, m_technologyCode, proxy);
		verifyInstalled(RegisteredProductInsight.TYPE_FOCAL, m_technologyCode, proxy);
		verifyInstalled(RegisteredProductForesight.TYPE_FOCAL, m_technologyCode, proxy);
	}
	
	/**
	 * Returns normally when the focal is installed; otherwise it throws, so later checks in
	 * execute do not run.
	 */
	public void verifyInstalled(ComponentInstallationTypeFocal componentFocal, TechnologyCode technologyCode, DbProxy proxy) throws PssInternalException{
		if (componentFocal.isInstalled(proxy))
			return;
		
		InfraException expcetion = new InfraException(null, "required component not installed");
		expcetion.setErrorNumber(17524);
		expcetion.setParameter("technology", technologyCode.getCode());
		expcetion.setParameter("required-installation", componentFocal.getInstallationCode());
		expcetion.setParameter("required-product", componentFocal.getProductCode());
		throw expcetion;
	}
}
