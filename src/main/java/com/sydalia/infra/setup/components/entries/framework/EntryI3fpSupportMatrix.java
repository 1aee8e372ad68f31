/*
 * Applies the base class's support-matrix check to the FocalPoint component type. The server is
 * named by the "i3fp-server-machine-name" parameter.
 */
package com.sydalia.infra.setup.components.entries.framework;

import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.collection.entries.predefined.EntrySupportMatrixForServerParameter;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryI3fpSupportMatrix extends EntrySupportMatrixForServerParameter {

	public EntryI3fpSupportMatrix(SetupProcess process) throws PssInternalException {
		super(process);
	}

	@Override
	protected ComponentInstallationType getComponentInstallationType() throws PssInternalException {
		return RegisteredProductInfrastructure.TYPE_FOCAL;
	}

	@Override
	public String getServerParameterName() throws PssInternalException {
		// This is the same parameter that EntryFrameworkSyntax requires to be non-empty and that
		// EntryProxyId uses for proxy detection.
		return "i3fp-server-machine-name";
	}
}
