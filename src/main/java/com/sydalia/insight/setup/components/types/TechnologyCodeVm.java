/*
 * Fixed answers to TechnologyCode's capability queries for the "VM" technology. It returns true
 * for the PwOracle and PwSqlServer support checks, for historical data and for being auto-added,
 * and false for setup install.
 */
package com.sydalia.insight.setup.components.types;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;

public class TechnologyCodeVm extends TechnologyCode
{
	@Override
	public boolean isSupportForPwOracle() throws PssInternalException
	{
		return true;
	}

	@Override
	public boolean isSupportForPwSqlServer() throws PssInternalException
	{
		return true;
	}

	@Override
	public ProductCode getFocalProductCode(DbProxy dbProxy)
	{
		// The focal product is always the Insight product code, whatever DbProxy is given.
		return RegisteredProductInsight.PRODUCT_CODE;
	}

	@Override
	public boolean isAutoAdded()
	{
		return true;
	}
	
	@Override
	public boolean isSetupInstall() throws PssInternalException
	{
		return false;
	}

	public TechnologyCodeVm()
	{
		super("VM");
	}

	@Override
	public boolean isShowHistoricalDataSupported()
	{
		return true;
	}
}
