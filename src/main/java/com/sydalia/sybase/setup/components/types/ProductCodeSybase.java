/*
 * Defines the Sybase product code "SY", linking it to the registered Sybase technology and to the
 * "sybase" product folder.
 */
package com.sydalia.sybase.setup.components.types;

import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.sybase.setup.components.RegisteredProductSybase;

public class ProductCodeSybase extends ProductCode
{
    public ProductCodeSybase()
    {
        super("SY");
    }

    @Override
    public TechnologyCode getTechnologyCode() throws PssInternalException
    {
        // Returns the shared static technology instance from RegisteredProductSybase, so every
        // call yields the same object.
        return RegisteredProductSybase.TECHNOLOGY_SYBASE;
    }

    @Override
    public String getProductFolder() throws PssInternalException
    {
        return "sybase";
    }
}
