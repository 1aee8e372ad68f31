/*
 * Defines the Web product code "WW" and links it to the Web technology from RegisteredProductWeb
 * and to a product folder name.
 */
package com.sydalia.web.setup.components.types;

import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.RegisteredProductWeb;

/**
 * Product code specifically for Web.
 * 
 */
public class ProductCodeWeb extends ProductCode
{

	/**
	 * Class constructor.
	 * 
	 */
	public ProductCodeWeb()
	{
		super("WW");
	}

	@Override
	public TechnologyCode getTechnologyCode() throws PssInternalException
	{
		return RegisteredProductWeb.TECHNOLOGY_WEB;
	}

	@Override
	public String getProductFolder() throws PssInternalException
	{
		// A constant folder name, different from the "WW" code given to the parent.
		return "www";
	}

}
