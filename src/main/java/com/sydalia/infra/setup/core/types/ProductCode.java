/*
 * Base type for product codes, where each subclass supplies its technology code and product
 * folder. The database record is loaded by code. By default the focal product is the code itself.
 */
package com.sydalia.infra.setup.core.types;

import com.sydalia.infra.db.DbProduct;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class ProductCode extends Code {

    public abstract TechnologyCode getTechnologyCode() throws PssInternalException;
    public abstract String getProductFolder() throws PssInternalException;

    protected ProductCode(String code) {
        super(code);
    }

    /**
     * Looks up the stored product record for this code through DbProduct.loadByCode.
     */
    public DbProduct getDbProduct() throws PssInternalException {
        return DbProduct.loadByCode(this,true);
    }

    @Override
    protected String getResourceTextPrefix() {
        return "";
    }

    /**
     * The default ignores the proxy and returns this code, so a product counts as its own focal
     * product unless a subclass overrides this.
     */
    public ProductCode getFocalProduct(DbProxy proxy) throws PssInternalException {
        return this;
    }

}
