/*
 * Makes the server support-matrix check conditional on a boolean install-indication parameter.
 * When that parameter is false, the check is skipped and the entry stops being mandatory;
 * otherwise both behave as in the parent.
 */
package com.sydalia.infra.setup.core.collection.entries.predefined;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class EntrySupportMatrixForServerParameterOptional extends EntrySupportMatrixForServerParameter {

	private String m_installIndicationParameterName;

	public EntrySupportMatrixForServerParameterOptional(SetupProcess setupProcess, String installIndicationParameterName) throws PssInternalException {
		this(setupProcess, installIndicationParameterName, true);
	}

	public EntrySupportMatrixForServerParameterOptional(SetupProcess setupProcess, String installIndicationParameterName, boolean autoAddScope) throws PssInternalException {
		super(setupProcess, autoAddScope);
		// The indication parameter joins the scope under the same flag that controls the server
		// parameter's scope.
		if (autoAddScope)
			addScope(installIndicationParameterName);
		m_installIndicationParameterName = installIndicationParameterName;
	}

	@Override
	protected void execute() throws PssInternalException {
		// Reads the indication with the same true flag as isMandatory, so both agree on whether
		// the component is being installed.
		if (!getParameters().getParameterValueAsBoolean(m_installIndicationParameterName, true))
			return;
		super.execute();
	}

	@Override
	public boolean isMandatory() throws PssInternalException {
		if (!super.isMandatory())
			return false;

		// Mandatory only when the parent says so and the indication is true.
		return getParameters().getParameterValueAsBoolean(m_installIndicationParameterName, true);
	}
}
