/*
 * Installation code "ISMQ", tied to Insight's TECHNOLOGY_MQ and reported as always connected to an
 * instance.
 */
package com.sydalia.insight.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallationCodeInsightMq extends InstallationCode {

	public InstallationCodeInsightMq() {

		super("ISMQ");
	}

	@Override
	public TechnologyCode getTechnologyCode() throws PssInternalException {

		// The technology is read from a static field of RegisteredProductInsight rather than built
		// on each call.
		return RegisteredProductInsight.TECHNOLOGY_MQ;
	}

	@Override
	public boolean isAlwaysConnectedToInstance() {

		return true;
	}
}
