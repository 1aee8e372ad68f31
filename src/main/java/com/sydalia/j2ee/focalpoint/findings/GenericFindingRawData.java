/*
 * Holds one result row of a findings query as column-name-to-value pairs, tagged with the id of
 * the query that returned it. Adding a name twice keeps the last value, and reading an absent name
 * gives null.
 */
package com.sydalia.j2ee.focalpoint.findings;

import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper around the raw data fields for a general finding.
 * @see FindingRawDataInterface
 */
public class GenericFindingRawData extends AbstractFindingRawData{
	
	
	protected Map<String, Object> fieldsMap = new HashMap<String, Object>();

    public GenericFindingRawData( String queryName ){
		super( queryName );
	}

	@Override
	public Object getFieldValue(String counterName) {
		return this.fieldsMap.get(counterName);
	}
	
	@Override
	public void addFieldValue(String counterName, Object counterValue){
		this.fieldsMap.put(counterName, counterValue);
	}

}
