/*
 * Describes the product with code "AD", which has no technology code and uses the "auto-discovery"
 * product folder.
 */
package com.sydalia.autodiscovery.setup.components.types;

import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;

public class ProductCodeAutoDiscovery extends ProductCode
{
    public ProductCodeAutoDiscovery()
    {
        super("AD");
    }

    @Override
    public TechnologyCode getTechnologyCode() throws PssInternalException
    {
        // Returns null, so any caller asking this product for its technology code gets null.
        return null;
    }

    @Override
    public String getProductFolder() throws PssInternalException
    {
        return "auto-discovery";
    }
}
