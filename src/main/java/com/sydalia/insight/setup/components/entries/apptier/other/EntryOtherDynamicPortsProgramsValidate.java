/*
 * Rejects a setup where one program appears in both the dynamic-ports include list and the exclude
 * list. It reads both complex parameters and collects the exclude list's program values once. It
 * then checks each included program against them, and the first overlap throws InfraException
 * 17547 naming that program.
 */
package com.sydalia.insight.setup.components.entries.apptier.other;

import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Collection;

public class EntryOtherDynamicPortsProgramsValidate extends CollectionEntryNoResponse {

	public EntryOtherDynamicPortsProgramsValidate(SetupProcess process) throws PssInternalException {
		super(process);
		addScope("other-dynamic-ports-exclude-programs");
		addScope("other-dynamic-ports-include-programs");
	}

	@Override
	protected boolean isMandatory() throws PssInternalException {
		// Declared not mandatory.
		return false;
	}

	@Override
	protected void execute() throws PssInternalException {
		ComplexParameter include = getParameters().getParameterVerifyComplex(
				"other-dynamic-ports-include-programs",
				true);
		ComplexParameter exclude = getParameters().getParameterVerifyComplex(
				"other-dynamic-ports-exclude-programs",
				true);
		Collection<String> excludedPrograms = exclude.getCrossAttributeValues("program");
		for (String includedProgram : include.getCrossAttributeValues("program")) {
			// Example: include {a, b} with exclude {b} throws on b; an empty include list never
			// throws.
			if (excludedPrograms.contains(includedProgram)) {
				InfraException e = new InfraException(null, "same program cannot be in both");
				e.setErrorNumber(17547);
				e.setParameter("program", includedProgram);
				throw e;
			}
		}
	}

}
