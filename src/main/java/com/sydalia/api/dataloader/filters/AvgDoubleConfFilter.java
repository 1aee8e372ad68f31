/*
 * Filters a record when the sum of the configured double fields, divided by the counter field, is
 * below the limit stored for the record's instance. Unlike AvgConfFilter, there is no divider and
 * the sum list is required.
 */
package com.sydalia.api.dataloader.filters;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;

public class AvgDoubleConfFilter extends AbstractConfFilter
{
	public String[] sumFieldArr;
    
	public AvgDoubleConfFilter()
	{
	    super();
	}
	@Override
	public void init(Conf conf) 
	{
	    super.init(conf);
		sumFieldArr  = conf.getStringArray("sum-fields", "field-name");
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
		   double counterVal = record.getDoubleValue(fieldName);
		   double fieldVal = 0;
		   
		   // A zero counter returns false. Example: sum 30 and counter 4 give 7.5, so the record
		   // is filtered only when the limit is above 7.5.
		   for (int i = 0; i < sumFieldArr.length; i++)
		       fieldVal += record.getDoubleValue(sumFieldArr[i]);
		   if (counterVal != 0)
		   {
			   if ((fieldVal/counterVal) >= val)
				   return false;
			   return true;
		   }
		   return false;
	}
}
