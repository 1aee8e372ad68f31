/*
 * Defines the replication server technology code "RS". It shares the Sybase product as its focal
 * product, supports PW over SQL Server but not Oracle, disallows setting tiers and does not
 * support historical data.
 */
package com.sydalia.sybase.setup.components.types;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sybase.setup.components.RegisteredProductSybase;

public class TechnologyCodeSybaseReplicationServer extends TechnologyCode
{

    public TechnologyCodeSybaseReplicationServer()
    {
        super("RS");
    }

    /**
     * @return whether pw over Oracle is supported for this technology
     */

    @Override
    public boolean isSupportForPwOracle() throws PssInternalException
    {
        return false;
    }

    /**
     * @return whether pw over SQL Server is supported for this technology
     */

    @Override
    public boolean isSupportForPwSqlServer() throws PssInternalException
    {
        return true;
    }

    @Override
    public ProductCode getFocalProductCode(DbProxy db)
    {
        // The db argument is not used; this returns the same Sybase product code as the Sybase
        // technology, so both technologies resolve to one focal product.
        return RegisteredProductSybase.PRODUCT_CODE;
    }

    @Override
    public boolean isSetTiersAllowed()
    {
        // Returns false unconditionally, so setting tiers is never allowed for this technology.
        return false;
    }

    @Override
    public boolean isShowHistoricalDataSupported() throws PssInternalException
    {
        return false;
    }
}
