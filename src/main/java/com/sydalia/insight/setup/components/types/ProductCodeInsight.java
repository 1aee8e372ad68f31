/*
 * Product code "IS" for Insight, which reports no single technology and gives "insight" as its
 * product folder.
 */
package com.sydalia.insight.setup.components.types;

import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;

public class ProductCodeInsight extends ProductCode {

	public ProductCodeInsight() {

		super("IS");
	}

	@Override
	public TechnologyCode getTechnologyCode() throws PssInternalException {

		// Insight is Multiple technology product code
		return null;
	}

	@Override
	public String getProductFolder() throws PssInternalException {
		// A fixed name, returned unchanged on every call.
		return "insight";
	}
}
