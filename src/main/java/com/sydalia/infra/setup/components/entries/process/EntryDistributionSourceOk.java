/*
 * Delegates the whole check to DistributionSource.verifyDistributionSourceOk, so the entry fails
 * only if that call throws. setDone stops runs flagged as simulated from marking the entry done.
 */
package com.sydalia.infra.setup.components.entries.process;

import com.sydalia.infra.files.core.distribution.DistributionSource;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryDistributionSourceOk extends CollectionEntryNoResponse {

	public EntryDistributionSourceOk(SetupProcess process) throws PssInternalException {
		super(process);
	}

	@Override
	public void setDone(boolean action, boolean run) {
		// simulated runs never mark the entry as done
		if (run) {
			return;
		}
		// Only the non-run path reaches the base class, always with run false.
		super.setDone(action, false);
	}

	@Override
	protected void execute() throws PssInternalException {
		DistributionSource.verifyDistributionSourceOk();
	}

}
