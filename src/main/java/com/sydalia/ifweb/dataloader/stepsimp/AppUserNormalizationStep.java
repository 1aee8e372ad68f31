package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException;
import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.stepsimp.BasicNormalizationStep;
import com.sydalia.api.dataloader.utilities.LoggerContextInterface;
import com.sydalia.api.sharedutil.utilities.Logger;

/**
 * Normalizes a key to a pointer, storing a hash of the key
 */
public class AppUserNormalizationStep extends BasicNormalizationStep {

	/**
	 * Field should contain the hash field
	 */
	public String dbFieldSMTHash;

	
	protected void updateNormalRecord(ReadOnlyRecord repositoryRecord) {

		if (repositoryRecord == null) {
			return;
		}
		
		// nothing to update when the hash field is already set
		long smtHash=repositoryRecord.getLongValue(dbFieldSMTHash);
		// A non-zero hash means the repository record is already complete, so no update is made.
		if (smtHash!=0) {
			return;
		}
		
		// Setresult pointer to normalization record
		try {
			normalRecord.setLongValue(dbPointerField, repositoryRecord.getLongValue(dbPointerField));
			normalRepository.update(normalRecord);
		} catch (DataRepositoryException e) {
			// A failed update is logged and swallowed; the step goes on without it.
			Logger.trace(LoggerContextInterface.DATALOADER_CONTEXT, Logger.WARNING, e, "cannot update SMT_HASH field in normalization record " + repositoryRecord);
			e.printStackTrace();
		}
	}

	protected Record fillRecord(Record newRecord, Record baseRecord) throws StepException {
		// Stores String.hashCode of the normalized value widened to a long, so different values
		// can share a hash.
		newRecord.setLongValue(dbFieldSMTHash, baseRecord.getStringValue(fieldNormalized).hashCode());
		newRecord.setStringValue(dbFindByField, baseRecord.getStringValue(fieldNormalized));

		return newRecord;	
	}
	
}
