/*
 * Registers the product with the setup framework by giving its product code, its one component
 * installation type and its setup handler. getTechnologies returns null.
 */
package com.sydalia.pw.setup.components;

import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypes;
import com.sydalia.infra.setup.core.product.ProductSetupHandler;
import com.sydalia.infra.setup.core.product.RegisteredProduct;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologiesCodes;
import com.sydalia.pw.setup.components.types.ComponentInstallationTypePwFocal;
import com.sydalia.pw.setup.components.types.ProductCodePw;
import com.sydalia.shared.util.exception.PssInternalException;

public class RegisteredProductPw extends RegisteredProduct
{
	/**
	 * These shared static instances are the objects ProductSetupHandlerPw receives when it reads
	 * RegisteredProductPw.TYPE_FOCAL, so the type listed here and the one used when producing
	 * components are the same object.
	 */
	public static final ProductCodePw PRODUCT_CODE = new ProductCodePw();
	public static final ComponentInstallationTypePwFocal TYPE_FOCAL = new ComponentInstallationTypePwFocal();
	
	@Override
	public ProductCode getProductCode()
	{
		return PRODUCT_CODE;
	}
	
	/**
	 * Builds a new collection on each call, holding only TYPE_FOCAL.
	 */
	@Override
	public ComponentInstallationTypes getComponentsInstallationsTypes() throws PssInternalException
	{
		ComponentInstallationTypes types = new ComponentInstallationTypes();
		
		types.addType(TYPE_FOCAL);
		
		return types;
	}
	
	/**
	 * Returns a new handler on each call. Because the handler declares no fields of its own,
	 * instances can be swapped for one another.
	 */
	@Override
	public ProductSetupHandler getSetupHandler()
	{
		return new ProductSetupHandlerPw();
	}
	
	@Override
	public TechnologiesCodes getTechnologies() throws PssInternalException
	{
		return null;
	}
}
