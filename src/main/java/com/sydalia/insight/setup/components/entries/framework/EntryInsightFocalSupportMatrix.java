/*
 * Support-matrix check for the Insight focal component, built on the optional server-parameter
 * base class. It is tied to the install-insight flag, uses the Insight focal installation type,
 * and names insight-server-machine-name as the server to check.
 */
package com.sydalia.insight.setup.components.entries.framework;

import com.sydalia.infra.setup.core.collection.entries.predefined.EntrySupportMatrixForServerParameterOptional;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryInsightFocalSupportMatrix extends EntrySupportMatrixForServerParameterOptional {

	public EntryInsightFocalSupportMatrix(SetupProcess setupProcess) throws PssInternalException {
		// install-insight is passed to the base constructor; EntryInsightFocalInstall sets that
		// flag's default to true.
		super(setupProcess, "install-insight");
	}

	protected ComponentInstallationType getComponentInstallationType() throws PssInternalException {
		return RegisteredProductInsight.TYPE_FOCAL;
	}

	/**
	 * Must match the key that EntryInsightFocalServer fills by default from the PW server name.
	 */
	public String getServerParameterName() throws PssInternalException {
		return "insight-server-machine-name";
	}
}
