/*
 * Installation code "ISTCP", always connected to an instance, which leaves getTechnologyCode to
 * the base class.
 */
package com.sydalia.insight.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

public class InstallationCodeInsightNetwork extends InstallationCode {

	public InstallationCodeInsightNetwork() {

		super("ISTCP");
	}

	@Override
	public boolean isAlwaysConnectedToInstance() {

		return true;
	}
}
