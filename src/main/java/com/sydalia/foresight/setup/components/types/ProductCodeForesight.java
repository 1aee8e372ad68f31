/*
 * Foresight product code: the code FS, no technology code, and foresight as the product folder.
 */
package com.sydalia.foresight.setup.components.types;

import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;

public class ProductCodeForesight extends ProductCode
{
	// -----------------------------------------------------------------------------------------------------------------
	public ProductCodeForesight() 
	{
		// FS is also the code that the focal point process uses for its logger, ping address,
		// server and scheduler.
		super("FS");
	}

	// -----------------------------------------------------------------------------------------------------------------
	@Override
	public TechnologyCode getTechnologyCode() throws PssInternalException
	{
		// Returns null for the technology code, so callers must allow for a missing one.
		return null;
	}

	// -----------------------------------------------------------------------------------------------------------------
	@Override
	public String getProductFolder() throws PssInternalException
	{
		// Same name as the foresight segment of the focal registry path.
		return "foresight";
	}

	// -----------------------------------------------------------------------------------------------------------------
}
