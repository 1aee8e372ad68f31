/*
 * Installation code built from an SDK code string, whose technology is looked up from the
 * registered products each time it is asked for.
 */
package com.sydalia.insight.setup.components.types;

import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallationCodeInsightSdk extends InstallationCode {

	private String m_sdkCode;

	public InstallationCodeInsightSdk(String sdkCode) {

		// For sdkCode "AB" the code is "IS_AB", and m_sdkCode keeps the bare "AB" for the
		// technology lookup.
		super("IS_" + sdkCode);
		m_sdkCode = sdkCode;
	}

	@Override
	public TechnologyCode getTechnologyCode() throws PssInternalException {

		return RegisteredProducts.getInstance().produceTechnology(m_sdkCode);
	}

	@Override
	public boolean isAlwaysConnectedToInstance() {

		return true;
	}
}
