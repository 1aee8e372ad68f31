/*
 * Installation code "ISVM", not always connected to an instance, which leaves getTechnologyCode to
 * the base class.
 */
package com.sydalia.insight.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

public class InstallationCodeInsightVm extends InstallationCode {

	public InstallationCodeInsightVm() {

		super("ISVM");
	}

	@Override
	public boolean isAlwaysConnectedToInstance() {

		return false;
	}
}
