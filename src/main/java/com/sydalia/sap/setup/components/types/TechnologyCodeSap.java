package com.sydalia.sap.setup.components.types;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Technology code SP for SAP, hosted by the SAP focal product.
 */
public class TechnologyCodeSap extends TechnologyCode
{
    public TechnologyCodeSap() {
        super("SP");
    }
    /**
     * @ProductCode getFocalProductCode
     * @DbProxy oracleProxy
     * @return The Product Code for the Focal Product that will support (or Host) this technology.
     */
    @Override
    public ProductCode getFocalProductCode(DbProxy oracleProxy) {
        return RegisteredProductSap.PRODUCT_CODE;
    }

    /**
     * @boolean isSupportForPwOracle
     * @return true only if your technology will be using smart code (PW Framework utilities for CA Ignite tables) to store its data....
     * this flag is to be used when the technology is found "per instance" - meaning - you will receive in your Technology Object an
     * oracleInstance to any method that gets your own technology object.
     * as part of its lifecycle
     */
    @Override
    public boolean isSupportForPwOracle() throws PssInternalException {
        return true;
    }

    /**
     * @boolean isSupportForPwSqlServer
     * @return true only if your technology will support sql server
     */
    @Override
    public boolean isSupportForPwSqlServer() throws PssInternalException {
        return true;
    }

    /**
     * @return true only if in Focal product this technology's historical data presentation can be shown.
     */
    @Override
    public boolean isShowHistoricalDataSupported() throws PssInternalException {
        return false;
    }
}
