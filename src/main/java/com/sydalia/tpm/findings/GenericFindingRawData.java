/*
 * Raw data of one named query, whose field values sit in a HashMap keyed by counter name. Adding a
 * name again replaces its value, and an unknown name reads as null.
 */
package com.sydalia.tpm.findings;

import java.util.HashMap;
import java.util.Map;

public class GenericFindingRawData extends AbstractFindingRawData
{
	protected Map<String, Object> fieldsMap;
	
	public GenericFindingRawData(String queryName)
	{
		super(queryName);
		this.fieldsMap = new HashMap<String, Object>();
	}

	@Override
	public Object getFieldValue(String counterName)
	{
		return this.fieldsMap.get(counterName);
	}
	
	@Override
	public void addFieldValue(String counterName, Object counterValue)
	{
		this.fieldsMap.put(counterName, counterValue);
	}
}
