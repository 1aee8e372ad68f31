package com.sydalia.api.dataloader.filters;

import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Configurable;

/**
 * Filters are created from configuration and asked, per record, whether to drop it.
 */
public interface FilterInterface  extends Configurable
{
	/**
	 * Decides if the input record should be filtered and should not be processed.
	 * @param record The input record fields.
	 * @return True if the record should not be processed and false otherwise.
	 */
	public boolean isToBeFiltered(Record record);
	
}
