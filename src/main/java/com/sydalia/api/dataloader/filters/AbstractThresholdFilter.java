/*
 * Base for filters that check one record field against a fixed threshold. init stores the field
 * name and the threshold as the raw configured string, and subclasses parse it.
 */
package com.sydalia.api.dataloader.filters;

import com.sydalia.api.sharedutil.configuration.Conf;

abstract public class AbstractThresholdFilter implements FilterInterface
{
	protected  String threshold;
	protected  String fieldName;
	/** Receives configuration for the filters
	 * @see com.sydalia.api.sharedutil.configuration.Configurable#init(com.sydalia.api.sharedutil.configuration.Conf)
	 */
	@Override
	public void init(Conf configuration) throws Exception 
	{
		fieldName        = configuration.getString("field-name");
		threshold  		 = configuration.getString("threshold");
	
	}
}
