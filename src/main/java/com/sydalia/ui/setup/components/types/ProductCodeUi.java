/*
 * Defines the product code "UI", whose product folder is "gui" and which reports no technology
 * code, so any caller that reads its technology code gets null and must handle that.
 */
package com.sydalia.ui.setup.components.types;

import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;

public class ProductCodeUi extends ProductCode{
	public ProductCodeUi() {
		super("UI");
	}

	@Override
	public TechnologyCode getTechnologyCode() throws PssInternalException{
		// No technology are used here.
		return null;
	}

	@Override
	public String getProductFolder() throws PssInternalException {
		return "gui";
	}
}
