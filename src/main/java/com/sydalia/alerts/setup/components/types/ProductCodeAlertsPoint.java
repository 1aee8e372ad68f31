/*
 * Product code PU, kept under the same pulse folder as the focal product and with no technology
 * code.
 */
package com.sydalia.alerts.setup.components.types;

import com.sydalia.alerts.setup.components.RegisteredProductAlertsFocal;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;

public class ProductCodeAlertsPoint extends ProductCode {

	public ProductCodeAlertsPoint() {
		super("PU");
	}

	@Override
	public TechnologyCode getTechnologyCode() throws PssInternalException {
		return null;
	}

	@Override
	public String getProductFolder() throws PssInternalException {
		return "pulse";
	}

	/**
	 * Every point maps to the focal alerts product whatever the proxy; the proxy argument is not
	 * read.
	 */
	@Override
	public ProductCode getFocalProduct(DbProxy proxy) {
		return RegisteredProductAlertsFocal.PRODUCT_CODE;
	}
}
