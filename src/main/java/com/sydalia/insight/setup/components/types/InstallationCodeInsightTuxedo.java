/*
 * Installation code "ISTUX", tied to Insight's TECHNOLOGY_TUXEDO and reported as always connected
 * to an instance.
 */
package com.sydalia.insight.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;

public class InstallationCodeInsightTuxedo extends InstallationCode {

	public InstallationCodeInsightTuxedo() {

		super("ISTUX");
	}

	@Override
	public TechnologyCode getTechnologyCode() throws PssInternalException {

		// ComponentInstallationTypeInsightTuxedo writes its registry defaults for this same
		// technology constant.
		return RegisteredProductInsight.TECHNOLOGY_TUXEDO;
	}

	@Override
	public boolean isAlwaysConnectedToInstance() {

		return true;
	}

}
