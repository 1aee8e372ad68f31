/*
 * Fixed answers to TechnologyCode's capability queries for the "VC" technology. It returns true
 * for the PwOracle and PwSqlServer support checks, for historical data and for STS, and false for
 * setting tiers.
 */
package com.sydalia.insight.setup.components.types;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;

public class TechnologyCodeVc extends TechnologyCode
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
		// The focal product is always the Insight product code; dbProxy is not consulted.
		return RegisteredProductInsight.PRODUCT_CODE;
	}

	public TechnologyCodeVc()
	{
		super("VC");
	}

	@Override
	public boolean isShowHistoricalDataSupported()
	{
		return true;
	}

	@Override
	public boolean isSts()
	{
		return true;
	}

	@Override
	public boolean isSetTiersAllowed()
	{
		return false;
	}
}
