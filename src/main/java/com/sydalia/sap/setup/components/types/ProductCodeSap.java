package com.sydalia.sap.setup.components.types;

import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Product code SP; the SAP technology code uses the same SP string.
 */
public class ProductCodeSap extends ProductCode
{
    public ProductCodeSap() {
        super("SP");
    }

    /**
     * @TechnologyCode getTechnologyCode
     * @return The Technology Code associated with ProductCode
     * @throws PssInternalException in case of unexpected errors
     */
    @Override
    public TechnologyCode getTechnologyCode() throws PssInternalException {
        // Links the product to the shared SAP technology constant, so the product and technology
        // codes stay consistent.
        return RegisteredProductSap.TECHNOLOGY_SAP;
    }

    /**
     * @String getProductFolder
     * @return The folder to hold the binary files of the Product
     * @throws PssInternalException in case of unexpected errors
     */
    @Override
    public String getProductFolder() throws PssInternalException {
        // The SAP binaries live in the "sap" folder, the same folder used for focalpoint.xml.
        return "sap";
    }

}
