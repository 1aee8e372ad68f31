/*
 * Installation code "ISREM". It is one of the two codes here, with "ISVM", that report not always
 * being connected to an instance.
 */
package com.sydalia.insight.setup.components.types;

import com.sydalia.infra.setup.core.types.InstallationCode;

public class InstallationCodeInsightRemoteCollector extends InstallationCode {

	public InstallationCodeInsightRemoteCollector() {

		super("ISREM");
	}

	@Override
	public boolean isAlwaysConnectedToInstance() {

		return false;
	}
}
