package com.sydalia.api.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.shared.util.string.EnhancedString;

/** The To Upper Normalization step is a {@link BasicNormalizationStep} that holds the value of
 * the normalized Record in Upper case 
 *  
 * ToUpperNormalizationStep receives the following configuration:
 * {@code
 * <conf>
 * 	 <find-by-field>..</find-by-field>  The field in the Repository by which find the Normalise Record
 *   <normalized-field>..<normalized-field./>  The field that the Record represents and which Normalisation is done upon
 * </conf>
 * }
 *
 */
public class ToUpperNormalizationStep extends BasicNormalizationStep 
{
	/* (non-Javadoc)
	 * @see com.sydalia.api.dataloader.stepsimp.BasicNormalizationStep#fillRecord(com.sydalia.api.dataloader.infra.record.Record, com.sydalia.api.dataloader.infra.record.Record)
	 */
	@Override
	protected Record fillRecord(Record newRecord, Record baseRecord) throws StepException
	{
		// The normalized field is stored uppercased in the find-by field, so the lookup does not
		// depend on case.
		newRecord.setStringValue(dbFindByField, EnhancedString.upper(baseRecord.getStringValue(fieldNormalized)));
        return newRecord;
	}
}
