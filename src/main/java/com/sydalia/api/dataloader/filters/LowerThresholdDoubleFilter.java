package com.sydalia.api.dataloader.filters;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;

/**
 * This filter filters out records that have a double value in a certain field 
 * that is lower than a configured threshold.  
 *
 */
public class LowerThresholdDoubleFilter extends AbstractThresholdFilter {

	/**
	 * Parsed once in init; a threshold that is not numeric fails init with NumberFormatException.
	 */
	private double doubleThreshold;
	/**
	 * Receives configuration for the filters
	 * @see com.sydalia.api.sharedutil.configuration.Configurable#init(com.sydalia.api.sharedutil.configuration.Conf)
	 */
	public void init(Conf configuration) throws Exception
	{
		super.init(configuration);
		doubleThreshold = Double.parseDouble(threshold);
	}
	
	@Override
	/**
	 * Decides if the input record should be filtered and should not be processed.
	 * @param record The input record fields.
	 * @return True if the record should not be processed and false otherwise.
	 */
	public boolean isToBeFiltered(Record record)
	{
		// Strictly lower filters; a value equal to the threshold is kept.
		if (record.getDoubleValue(fieldName) < doubleThreshold)
			return true;
		return false;
	}

}
