package com.sydalia.api.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;

import java.util.Comparator;

/*
<?xml version="1.0" encoding="ISO-8859-1" ?>
<conf>
<location-def-comparator name="locationdef-comparator" type="com.sydalia.api.dataloader.stepsimp.LocationStepComparator">
            <start-ip-field>first</start-ip-field>
            <end-ip-field>last</end-ip-field>
</location-def-comparator>
</conf>
 */

public class LocationStepComparator  implements Comparator<Object>, Configurable 

{
	/**
	 * The end and start field names come from the configuration in init.
	 */
	protected String endIP;
	protected String startIP;
	
	@Override
	public void init(Conf configuration) throws Exception 
	{
		endIP = configuration.getString("end-ip-field");
		startIP = configuration.getString("start-ip-field");
	}

	@Override
	public int compare(Object o1, Object o2) 
	{
		ReadOnlyRecord r1 = (ReadOnlyRecord)o1;
		ReadOnlyRecord r2 = (ReadOnlyRecord)o2;

		// The width of a range is its end minus its start. For example, 100 to 105 has a width of
		// 5.
		long diff1 = r1.getLongValue(endIP) - r1.getLongValue(startIP);
		long diff2 = r2.getLongValue(endIP) - r2.getLongValue(startIP);
		
		// Ranges of equal width are ordered by ascending start.
		if(diff1 == diff2) 
		{
		    // should be in the ascending order of the first field.
			return Long.compare(r1.getLongValue(startIP), r2.getLongValue(startIP));
		}
		
		//We want to find the narrowest range.
		return Long.compare(diff1, diff2);    
	}
}
