/*
 * Installation code "ISVC", always connected to an instance, which leaves getTechnologyCode to the
 * base class.
 */
package com.sydalia.insight.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

public class InstallationCodeInsightVmwareCollector extends InstallationCode {

	public InstallationCodeInsightVmwareCollector() {

		super("ISVC");
	}

	@Override
	public boolean isAlwaysConnectedToInstance() {

		return true;
	}

}
