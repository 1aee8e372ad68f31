/*
 * Contract for a configurable step that reads an input record and writes its results into an
 * output record.
 */
package com.sydalia.api.dataloader.functions;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Configurable;

public interface FunctionInterface extends Configurable
{
	
	public void doFunc(Record inputRec, Record outputRec);
	
}
