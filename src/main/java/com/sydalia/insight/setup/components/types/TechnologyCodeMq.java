/*
 * Technology "MQ", whose focal product is Insight. It enables both password data collections and
 * historical data display.
 */
package com.sydalia.insight.setup.components.types;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;

public class TechnologyCodeMq extends TechnologyCode {

	public TechnologyCodeMq() {

		super("MQ");
	}

	@Override
	public ProductCode getFocalProductCode(DbProxy dbProxy) {

		// The focal product is Insight whatever proxy is passed, because dbProxy is never read.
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

		// The other technology codes in this package also return true here.
		return true;
	}

}
