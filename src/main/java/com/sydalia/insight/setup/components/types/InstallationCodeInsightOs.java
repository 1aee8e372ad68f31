/*
 * Installation code "ISOS", tied to Insight's TECHNOLOGY_OS and reported as always connected to an
 * instance.
 */
package com.sydalia.insight.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallationCodeInsightOs extends InstallationCode {

	public InstallationCodeInsightOs() {

		super("ISOS");
	}

	@Override
	public TechnologyCode getTechnologyCode() throws PssInternalException {

		// This is a static field of RegisteredProductInsight, so no lookup happens on each call.
		return RegisteredProductInsight.TECHNOLOGY_OS;
	}

	@Override
	public boolean isAlwaysConnectedToInstance() {

		return true;
	}
}
