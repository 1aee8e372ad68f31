/*
 * Technology "OT", whose focal product is Insight. It is limited to the CTX application and has
 * both password collections and historical data enabled.
 */
package com.sydalia.insight.setup.components.types;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.types.ApplicationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class TechnologyCodeOther extends TechnologyCode {

	public TechnologyCodeOther() {

		super("OT");
	}

	@Override
	public ProductCode getFocalProductCode(DbProxy dbProxy) {

		// dbProxy is not read, so every proxy gets the Insight product code.
		return RegisteredProductInsight.PRODUCT_CODE;
	}

	@Override
	public LinkedList<ApplicationCode> getValidApplications() {

		// A new list is built on every call, so a caller that changes it does not affect later
		// results. It holds exactly one entry, ApplicationCode.CTX.
		LinkedList<ApplicationCode> listApplications = new LinkedList<>();
		listApplications.add(ApplicationCode.CTX);

		return listApplications;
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

}
