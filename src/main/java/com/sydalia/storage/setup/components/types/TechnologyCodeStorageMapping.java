package com.sydalia.storage.setup.components.types;

import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.configuration.ProxyConfiguration;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sqlserver.setup.components.RegisteredProductSqlServer;

/**
 * Storage mapping technology code SM. A storage mapping instance maps the storage used by the
 * database instances of its server.
 */
public class TechnologyCodeStorageMapping extends TechnologyCode {

	public TechnologyCodeStorageMapping() {
		super("SM");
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

	/**
	 * Tells whether storage mapping applies to the given technology: the databases whose storage
	 * is reported (Oracle, SQL Server and DB2).
	 */
	public boolean isTechnologySupported(TechnologyCode technologyCode) {
		if (technologyCode == null) {
			return false;
		}
		return technologyCode.equals(RegisteredProductOracle.TECHNOLOGY_ORACLE)
			|| technologyCode.equals(RegisteredProductSqlServer.TECHNOLOGY_SQL)
			|| technologyCode.equals(RegisteredProductDb2.TECHNOLOGY_DB2);
	}
}
