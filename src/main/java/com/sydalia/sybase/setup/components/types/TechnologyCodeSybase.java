/*
 * Defines the Sybase technology code "SY", whose focal product is the registered Sybase product
 * code. The overrides report it as a database that supports PW over SQL Server but not over
 * Oracle, and that does not support showing historical data.
 */
package com.sydalia.sybase.setup.components.types;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sybase.setup.components.RegisteredProductSybase;

public class TechnologyCodeSybase extends TechnologyCode
{

    public TechnologyCodeSybase()
    {
        super("SY");
    }

    @Override
    public ProductCode getFocalProductCode(DbProxy db)
    {
        // The db argument is ignored: the focal product is always the static Sybase product code,
        // whatever the database holds.
        return RegisteredProductSybase.PRODUCT_CODE;
    }

    @Override
    public boolean isSupportForPwOracle() throws PssInternalException
    {
        return false;
    }

    @Override
    public boolean isSupportForPwSqlServer() throws PssInternalException
    {
        return true;
    }

    @Override
    public boolean isShowHistoricalDataSupported() throws PssInternalException
    {
        return false;
    }

    @Override
    public boolean isDatabase() throws PssInternalException
    {
        return true;
    }
}
