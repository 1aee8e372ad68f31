/*
 * Product code PF, kept under the pulse product folder, with no technology code.
 */
package com.sydalia.alerts.setup.components.types;

import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;

public class ProductCodeAlertsFocal extends ProductCode {

	public ProductCodeAlertsFocal() {
		super("PF");
	}

	/**
	 * Returns null, so this product reports no technology code.
	 */
	@Override
	public TechnologyCode getTechnologyCode() throws PssInternalException {
		return null;
	}

	@Override
	public String getProductFolder() throws PssInternalException {
		return "pulse";
	}

}
