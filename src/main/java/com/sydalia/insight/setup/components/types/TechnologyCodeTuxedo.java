/*
 * Technology "TU", whose focal product is Insight. It has both password collections and historical
 * data enabled, and it is the only technology here whose isPeoplesoft returns true.
 */
package com.sydalia.insight.setup.components.types;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;

public class TechnologyCodeTuxedo extends TechnologyCode {

	public TechnologyCodeTuxedo() {

		super("TU");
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
	public boolean isPeoplesoft() throws PssInternalException {

		// No other technology code in this package overrides isPeoplesoft.
		return true;
	}

}
