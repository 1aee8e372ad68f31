/*
 * Builds a lookup key from two string fields of the base record. It joins them with "$", treating
 * null as empty, and stores the String hashCode in the find-by field. It also copies both raw
 * strings into the first two normalized fields.
 */
package com.sydalia.api.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.sharedutil.configuration.Conf;

/**
 * Hashes two String fields of the input record, joined by "$", into the find-by field
 * and stores the two strings in the normalized fields.
 */
public class TwoStringsHashcodeNormalizationStep extends AbstractHashcodeStep
{
	public String firstFindByField 			= null;
	public String secondFindByField 		= null;
	
    @Override
    public void init(Conf conf) 
	{
		super.init(conf);
	}
	
	@Override
	protected Record fillRecord(Record newRecord, Record baseRecord) throws StepException 
	{
	    String firstStr = baseRecord.getStringValue(firstFindByField);
	    String secondStr = baseRecord.getStringValue(secondFindByField);
		
		// For example, "ab" and null give "ab$", while null and "ab" give "$ab", so the order of
		// the fields changes the hash.
		StringBuffer hashCodeSbf = new StringBuffer (firstStr == null ? "" : firstStr);
		hashCodeSbf.append("$");
		hashCodeSbf.append(secondStr == null ? "" : secondStr);
		
 		long hashCode = hashCodeSbf.toString().hashCode();
 		
 		// dbNormalizedFields must hold at least two names. The raw values, nulls included, are
 		// written exactly as read.
 		newRecord.setStringValue(dbNormalizedFields[0], firstStr);
 		newRecord.setStringValue(dbNormalizedFields[1], secondStr);
 		newRecord.setLongValue(dbFindByField, hashCode);

 		return newRecord;
	}
}
