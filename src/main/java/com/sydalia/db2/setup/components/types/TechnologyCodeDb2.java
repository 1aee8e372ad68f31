/*
 * Technology code UD for DB2. Every proxy maps to RegisteredProductDb2.PRODUCT_CODE as the focal
 * product. The code reports itself as a database, answers true to isSupportForPwOracle and false
 * to isSupportForPwSqlServer, and reports no historical-data display.
 */
package com.sydalia.db2.setup.components.types;

import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;

public class TechnologyCodeDb2 extends TechnologyCode {

    public TechnologyCodeDb2() {
        super("UD");
    }

    @Override
    public ProductCode getFocalProductCode(DbProxy dbProxy) {
        // The dbProxy argument is not used, so every proxy gets the same product code.
        return RegisteredProductDb2.PRODUCT_CODE;
    }

    @Override
    public boolean isSupportForPwOracle() throws PssInternalException {
        return true;
    }

    @Override
    public boolean isSupportForPwSqlServer() throws PssInternalException {
        return false;
    }

    @Override
    public boolean isShowHistoricalDataSupported() throws PssInternalException {
        return false;
    }

    @Override
    public boolean isDatabase() throws PssInternalException {
        return true;
    }
}
