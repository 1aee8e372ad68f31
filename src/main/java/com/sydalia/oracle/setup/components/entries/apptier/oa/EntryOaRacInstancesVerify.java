/*
 * Checks, as a no-response step, the user's oa-rac-instances value against the list freshly
 * computed by the EntryOaRacInstances entry found in the same entry collection. Calling
 * getComplexParameter there recomputes the cluster members from the current instance choice and
 * also resets that entry's default.
 */
package com.sydalia.oracle.setup.components.entries.apptier.oa;

import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryOaRacInstancesVerify extends CollectionEntryNoResponse 
{
	public EntryOaRacInstancesVerify(SetupProcess process) throws PssInternalException
	{
		super(process);
		addScope("oracle-instance-name");
		addScope("collector-server-machine-name");
		addScope("oa-rac-instances");
	}

	@Override
	protected void execute() throws PssInternalException 
	{
		ComplexParameter selected = (ComplexParameter)getParameters().getParameter("oa-rac-instances", true);
		// Takes the first entry of that class; the cast and the following call rely on one being
		// registered.
		EntryOaRacInstances racInstances = (EntryOaRacInstances)getEntries().getFirstEntryByClass(EntryOaRacInstances.class);
		selected.verifyCollection(racInstances.getComplexParameter());
	}
}
