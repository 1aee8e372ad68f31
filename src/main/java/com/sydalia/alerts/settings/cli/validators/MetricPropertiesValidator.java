package com.sydalia.alerts.settings.cli.validators;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.List;

/**
 * This class is responsible for validate the metric-properties list - The list of values is statics (scheduling, thresholds, actions) 
 *
 */
public class MetricPropertiesValidator  extends AbstractListValidator{

	public MetricPropertiesValidator(String orignalValue) throws PssInternalException {
		super(orignalValue);
	}
	

	@Override
	protected String validateValuesExist(List<String> values) {
		String rc = "";
		
		// Reports the last entry that is not scheduling, thresholds or actions; case is ignored.
		for (String value : values) {
			if ((!value.equalsIgnoreCase("scheduling")) && (!value.equalsIgnoreCase("thresholds")) && (!value.equalsIgnoreCase("actions"))) { 
				rc = value;
			}
			
		}
		
		return rc;
	}
	
	
	@Override
	protected String getValidatorName() {
		return "metric-properties";
	}
}
