/*
 * Installation code "ISOA", always connected to an instance. Its technology is TECHNOLOGY_OA from
 * RegisteredProductOracle, not from RegisteredProductInsight as with the Mq, Os and Tuxedo codes.
 */
package com.sydalia.insight.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.oracle.setup.components.RegisteredProductOracle;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallationCodeInsightOa extends InstallationCode {

	public InstallationCodeInsightOa() {

		super("ISOA");
	}

	@Override
	public TechnologyCode getTechnologyCode() throws PssInternalException {

		// This ties an Insight installation code to a technology registered under another product.
		return RegisteredProductOracle.TECHNOLOGY_OA;
	}

	@Override
	public boolean isAlwaysConnectedToInstance() {

		return true;
	}
}
