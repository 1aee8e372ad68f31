/*
 * Dependency check that raises an error when install-insight is on but install-pw is off, unless
 * component-still-active is set. It reads both install flags, which are in its scope, and passes
 * the two focal component types to provideError.
 */
package com.sydalia.insight.setup.components.entries.framework;

import com.sydalia.infra.setup.core.collection.entries.predefined.EntryRequiredComponent;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryInsightFocalRequiredComponents extends EntryRequiredComponent {

	public EntryInsightFocalRequiredComponents(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
		addScope("install-pw");
		addScope("install-insight");
	}

	protected void execute() throws PssInternalException {
		// A true component-still-active skips the whole check; a missing value counts as false.
		if (getParameters().getParameterValueAsBooleanWithDefault("component-still-active", false))
			return;

		// Returns when Insight is not being installed or when PW is; for example, install-insight
		// true with install-pw false falls through to the error.
		if ((!getParameters().getParameterValueAsBoolean("install-insight", true))
				|| (getParameters().getParameterValueAsBoolean("install-pw", true)))
			return;

		// Arguments are the PW focal type first, then the Insight focal type.
		provideError(RegisteredProductPw.TYPE_FOCAL, RegisteredProductInsight.TYPE_FOCAL);
	}
}
