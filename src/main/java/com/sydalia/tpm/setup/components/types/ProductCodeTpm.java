/*
 * Product code for Tpm, built with the code "TP". It maps to the "tpm" product folder and returns
 * null for its technology code.
 */
package com.sydalia.tpm.setup.components.types;

import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;

public class ProductCodeTpm extends ProductCode {

    public ProductCodeTpm() {
        super("TP");
    }

    @Override
    public TechnologyCode getTechnologyCode() throws PssInternalException {
        // Callers get null here instead of a TechnologyCode, so they must allow for no technology
        // being tied to this product.
        return null;
    }

    @Override
    public String getProductFolder() throws PssInternalException {
        return "tpm";
    }

}
