package com.sydalia.storage.setup.components.types;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.configuration.ProxyConfiguration;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;

/**
 * Storage technology code ST. Storage instances are added automatically when a collector reports
 * the storage it uses, so setup never installs them.
 */
public class TechnologyCodeStorage extends TechnologyCode {

	public TechnologyCodeStorage() {
		super("ST");
	}

	/**
	 * Storage data is kept by the focal of the proxy's database: Oracle in an Oracle environment,
	 * and SQL Server in every other case.
	 */
	@Override
	public ProductCode getFocalProductCode(DbProxy dbProxy) throws PssInternalException {
		if (new ProxyConfiguration(dbProxy).isOracleEnvironment()) {
			return RegisteredProductOracle.PRODUCT_CODE;
		}
		else {
			return RegisteredProductSqlServer.PRODUCT_CODE;
		}
	}

	@Override
	public boolean isSupportForPwOracle() throws PssInternalException {
		return true;
	}

	@Override
	public boolean isSupportForPwSqlServer() throws PssInternalException {
		return true;
	}

	@Override
	public boolean isShowHistoricalDataSupported() throws PssInternalException {
		return false;
	}

	@Override
	public boolean isAutoAdded() throws PssInternalException {
		return true;
	}

	@Override
	public boolean isSetupInstall() throws PssInternalException {
		return false;
	}
}
