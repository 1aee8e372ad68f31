/*
 * Product code UD for DB2. It maps to RegisteredProductDb2.TECHNOLOGY_DB2 and to the product
 * folder db2, the same prefix used by default registry files such as db2/focalpoint.xml and
 * db2/ud-col-storage.xml.
 */
package com.sydalia.db2.setup.components.types;

import com.sydalia.db2.setup.components.RegisteredProductDb2;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;

public class ProductCodeDb2 extends ProductCode {

    public ProductCodeDb2() {
        super("UD");
    }

    @Override
    public TechnologyCode getTechnologyCode() throws PssInternalException {
        return RegisteredProductDb2.TECHNOLOGY_DB2;
    }

    @Override
    public String getProductFolder() throws PssInternalException {
        return "db2";
    }
}
