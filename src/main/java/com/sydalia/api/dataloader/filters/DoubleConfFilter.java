/*
 * Filters a record when its double field is below the limit in the configuration of the record's
 * instance; a value equal to or above the limit passes.
 */
package com.sydalia.api.dataloader.filters;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;

public class DoubleConfFilter extends AbstractConfFilter
{
	
	@Override
	public void init(Conf conf) 
	{
	    super.init(conf);
	}
	/*
	 * (non-Javadoc)
	 * @see com.sydalia.api.dataloader.filters.FilterInterface#isToBeFiltered(com.sydalia.api.dataloader.infra.record.Record)
	 */
	@Override
	public boolean isToBeFiltered(Record record)
	{
		   // The instance id field is read as a long and boxed to key the lookup of the instance's
		   // configuration record.
		   ReadOnlyRecord confRec = instanceConf.getRecord(new Long(record.getLongValue(fieldInstanceID)));
		   double val = confRec.getDoubleValue(confFieldName);
		   double fieldVal = record.getDoubleValue(fieldName);
		   if (fieldVal >= val)
			   return false;
		return true;
	}
}
