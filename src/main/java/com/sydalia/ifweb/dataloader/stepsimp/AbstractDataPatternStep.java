package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.ifweb.dataloader.patterns.PatternsHandlerInterface;

/**
 * This class handles applying the apropiate handler to each method of a step
 */
public abstract class AbstractDataPatternStep extends AbstractStep {
	
	/**
	 * A null handler leaves the record untouched, and so does a null or empty field value, so
	 * patterns only ever see non-empty strings.
	 */
	protected void applyMethods(PatternsHandlerInterface handler, Record record, String fieldName) {
		if (handler != null) {
			// Getting value from resulting DB record
			String valToPattern = record.getStringValue(fieldName);
			
			if ((valToPattern != null) && (!valToPattern.equals(""))) {
				// Applying patterns
				String patternedVal = handler.applyPatternsMethods(valToPattern);
				// Setting new value to the record object
				record.setStringValue(fieldName, patternedVal);
			}			
		}		
	}

}
