package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;

import java.util.Collection;

/**
 * <pre>
 * Extract errors and client-cache information from http status
 *    field name....................| type -  I/O |  required
 * ---------------------------------------------------------
 *  I  HTTP_STATUS_FIELD		     long	 input  	  yes
 *  O  ERROR_FIELD					 double	 output		  yes
 *  O  CLIENT_CACHE_FIELD       	 double  output		  no
 * </pre>
 */
public class HttpStatusStep extends AbstractStep {

	public String fieldClientCache;
	public String fieldHttpStatus;
	public String fieldError;

	@Override
	public StepStatus doStep(Record inputRecord, Collection<Record> outputRecords) throws StepException {
		long httpStatus = inputRecord.getLongValue(fieldHttpStatus);
		// Only 304 is counted as a client-cache hit. Every status of 400 or above is counted as an
		// error. All other statuses set neither field.
		if (httpStatus == 304) {
			// Client cache
			inputRecord.setDoubleValue(fieldClientCache, 1);
		}
		else if (httpStatus >= 400) {
			// Error
			inputRecord.setDoubleValue(fieldError, 1);
		}
		// The record is always passed on, whatever its status.
		outputRecords.add(inputRecord);
		return StepStatus.OK;
	}
}
