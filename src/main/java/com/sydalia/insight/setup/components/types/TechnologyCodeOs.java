/*
 * Technology "OS", whose focal product is Insight on any proxy. Besides both password collections
 * and historical data, it reports being part of a template and being STS. It also names
 * INSTALLATION_REMOTE as the installation code to use for remote monitoring.
 */
package com.sydalia.insight.setup.components.types;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;

public class TechnologyCodeOs extends TechnologyCode {

	public TechnologyCodeOs() {

		super("OS");
	}

	@Override
	public ProductCode getFocalProductCode(DbProxy dbProxy) {

		// dbProxy is not read, so every proxy gets the Insight product code.
		return RegisteredProductInsight.PRODUCT_CODE;
	}

	// Should we add data collection for password oracle
	@Override
	public boolean isSupportForPwOracle() throws PssInternalException {

		return true;
	}

	// Should we add data collection for password sql server
	@Override
	public boolean isSupportForPwSqlServer() throws PssInternalException {

		return true;
	}

	@Override
	public boolean isShowHistoricalDataSupported() {

		return true;
	}

	@Override
	public boolean isPartOfTemplate() throws PssInternalException {

		return true;
	}

	@Override
	public boolean isSts() throws PssInternalException {

		return true;
	}

	@Override
	public InstallationCode getRemoteMonitoringInstallationCode() throws PssInternalException {

		// Of the technology codes in this package, only this one overrides
		// getRemoteMonitoringInstallationCode. The others keep the base class behaviour.
		return RegisteredProductInsight.INSTALLATION_REMOTE;
	}
}
