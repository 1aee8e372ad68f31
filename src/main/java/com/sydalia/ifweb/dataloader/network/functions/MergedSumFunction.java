package com.sydalia.ifweb.dataloader.network.functions;

import com.sydalia.api.dataloader.functions.AbstractFunction;
import com.sydalia.api.dataloader.infra.record.Record;

/**
 * MergedSumFunction adds the input hit field to the output merged hit field,
 * only in case of mergeStamp = 1.
 *
 */
public class MergedSumFunction extends AbstractFunction {

	public String mergedHit;
	public String hit;
	public String mergeStamp;
	
	/**
	 * create a new MergedSumFunction.
	 *
	 */
	public MergedSumFunction() {}
	
	

	/**
	 * adds the input hit to the output merged hit when the input merge stamp is 1.
	 * @param inRecord  input record
	 * @param outRecord  output record
	 */	 
	public void doFunc(Record inRecord,Record outRecord){
		// Only input rows with a merge stamp of exactly 1 are added; any other stamp leaves the
		// merged total unchanged.
		if(inRecord.getLongValue(mergeStamp) == 1)
			outRecord.setDoubleValue(mergedHit,outRecord.getDoubleValue(mergedHit)
								             + inRecord.getDoubleValue(hit));
	}
}
