/*
 * Defines the .NET product code DN. It ties the product to the .NET technology, to the dotnet
 * product folder, and to the TPM product as its focal product.
 */
package com.sydalia.dotnet.setup.components.types;

import com.sydalia.dotnet.setup.components.RegisteredProductDotNet;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.tpm.setup.components.RegisteredProductTpm;

public class ProductCodeDotNet extends ProductCode
{
    public ProductCodeDotNet()
    {
        super("DN");
    }
    
    @Override
    public TechnologyCode getTechnologyCode() throws PssInternalException
    {
        return RegisteredProductDotNet.TECHNOLOGY_DOTNET;
    }

    @Override
    public String getProductFolder() throws PssInternalException
    {
        return "dotnet";
    }

    @Override
    public ProductCode getFocalProduct( DbProxy dbProxy ) throws PssInternalException 
    {
        // The proxy argument is ignored, so every proxy gets the TPM product code as its focal
        // product.
        return RegisteredProductTpm.PRODUCT_CODE;
    }
}
