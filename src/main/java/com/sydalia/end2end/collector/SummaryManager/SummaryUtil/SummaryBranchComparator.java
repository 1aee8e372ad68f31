package com.sydalia.end2end.collector.SummaryManager.SummaryUtil;

import com.sydalia.end2end.collector.records.AbstractCollectorRecord;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders records by branch start time, then by instance id.
 * Is used by TreeMap: branchHolder
 *  
 */
public class SummaryBranchComparator implements Comparator<AbstractCollectorRecord>, Serializable
{
	/**
	 * Serial Version UID 
	 */
	private static final long serialVersionUID = -7297857509114493199L;

	@Override
	public int compare(AbstractCollectorRecord rec1, AbstractCollectorRecord rec2)
	{      
		// Ids and times are compared directly, giving only the sign of each difference.
		int instanceDiff = Long.compare(rec1.getInstanceId(), rec2.getInstanceId());
		int timeDiff = Long.compare(rec1.getBranchStartTime(), rec2.getBranchStartTime());
		
		// same instance: order by time
		if(instanceDiff == 0)	
		{		
			// A zero here means same instance and same slice, so records share one branch.
			return timeDiff;	
		}
		// two different instanceID at the same time
		if(timeDiff == 0)	
		{		
			return instanceDiff;	
		}
		return timeDiff;	

	}
}
