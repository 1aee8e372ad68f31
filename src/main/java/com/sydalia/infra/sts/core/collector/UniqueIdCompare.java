package com.sydalia.infra.sts.core.collector;

import com.sydalia.infra.sts.core.collector.backup.BackupFile;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sts.StsLogger;

import java.util.Comparator;

//Comparator for sorting units per the time slice parsed from their unique id
public class UniqueIdCompare implements Comparator<Object>
{

	boolean m_ascending;
	
	public UniqueIdCompare(boolean ascending)
	{
		m_ascending = ascending;
	}
	
	@Override
	public int compare(Object o1, Object o2) 
	{
		UnitForSend unique1 = (UnitForSend)o1;
		UnitForSend unique2 = (UnitForSend)o2;
		
		return uniqueIdCompare(unique1.getId(), unique2.getId(), m_ascending);
	}
	
	/**
	 * Ids that cannot be parsed compare as equal, so their order is left to the sort.
	 */
	public static int uniqueIdCompare(String unique1, String unique2, boolean ascending)
	{
		Long slice1 = null;
		Long slice2 = null;
		
		try
		{
			slice1 = BackupFile.parseSlice(unique1);
			slice2 = BackupFile.parseSlice(unique2);
		}
		catch (PssInternalException e)
		{
			StsLogger.getQueue().warning(e);
			return 0; // If we fail on parsing then it means that the unique id is bad.
		}
		
		int compare = slice1.compareTo(slice2);
		// The sign is flipped when ascending is true, so ascending yields the newest slice first.
		if (ascending == false)
			return compare;
		else
			return compare * -1;		
	}
}
