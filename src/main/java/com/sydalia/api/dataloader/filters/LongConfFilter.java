/*
 * Filters a record when its long field, scaled down by devider, is below the limit configured for
 * the record's instance.
 */
package com.sydalia.api.dataloader.filters;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;

public class LongConfFilter extends AbstractConfFilter
{
	long devider;
	
	@Override
	public void init(Conf conf) 
	{
	    super.init(conf);
		devider = conf.getLong("devider", 1000);
	}
	/*
	 * (non-Javadoc)
	 * @see com.sydalia.api.dataloader.filters.FilterInterface#isToBeFiltered(com.sydalia.api.dataloader.infra.record.Record)
	 */
	@Override
	public boolean isToBeFiltered(Record record)
	{
		   ReadOnlyRecord confRec = instanceConf.getRecord(new Long(record.getLongValue(fieldInstanceID)));
		   double val = confRec.getDoubleValue(confFieldName);
		   long fieldVal = record.getLongValue(fieldName);
		   // fieldVal/devider is integer division and drops the remainder: 2999 with devider 1000
		   // gives 2, which is filtered against a limit of 2.5. devider defaults to 1000; a zero
		   // value throws ArithmeticException.
		   if ((fieldVal/devider) >= val)
			   return false;
		return true;
	}
}
