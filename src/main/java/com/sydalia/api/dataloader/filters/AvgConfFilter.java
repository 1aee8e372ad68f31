/*
 * Filters a record when an average, scaled down by devider, falls below the limit stored for the
 * record's instance. The sum adds the long fields and then the double fields, is divided by the
 * counter field, and is then divided by devider.
 */
package com.sydalia.api.dataloader.filters;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;

public class AvgConfFilter extends AbstractConfFilter
{
	public String[] longSumFieldArr;
	public String[] doubleSumFieldArr;
	double devider;
	public AvgConfFilter()
	{
	}
	@Override
	public void init(Conf conf) 
	{
	    super.init(conf);
		// devider defaults to 1000 when it is not configured.
		devider = conf.getDouble("devider", 1000);
		// Each sum list is optional: on a ConfigurationException its array stays null, and
		// isToBeFiltered skips it.
		try {
			longSumFieldArr  = conf.getStringArray("long-sum-fields", "field-name");
		}catch (ConfigurationException ce) {}
		try {
			doubleSumFieldArr  = conf.getStringArray("double-sum-fields", "field-name");
		}catch (ConfigurationException ce) {}

		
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
		   if (longSumFieldArr != null)
		   {
		       for (int i = 0; i < longSumFieldArr.length; i++)
			       fieldVal += (double)record.getLongValue(longSumFieldArr[i]);
		   }
		   if (doubleSumFieldArr != null)
		   {
		       for (int i = 0; i < doubleSumFieldArr.length; i++)
			       fieldVal += record.getDoubleValue(doubleSumFieldArr[i]);
		   }
		   // A zero counter never filters. Example: sum 5000, counter 2 and devider 1000 give 2.5,
		   // so a limit of 3 filters the record and a limit of 2.5 keeps it.
		   if (counterVal != 0)
		   {
			   if (((fieldVal/counterVal)/devider) >= val)
				   return false;
			   return true;
		   }
		   return false;
	}
	
}
