/*
 * Parses one from/to pair of an imported location into text and numeric bounds, and decides
 * whether two ranges clash. The constructor rejects a missing start, invalid addresses and a start
 * above the end, and it treats a missing end as a one-address range. ImportLocationsData also uses
 * the static isConflicting, so file ranges and stored rules go through the same test.
 */
package com.sydalia.infra.cli.drivers.settingsadmin.locations;

import com.sydalia.infra.cli.drivers.settingsadmin.DialogEntityRule;
import com.sydalia.infra.dialogs.utils.DialogsUtils;
import com.sydalia.shared.util.communication.IpUtil;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;

import org.jdom.Element;

public class LocationIpRange extends DialogEntityRule
{
	/* Ips as given in the settings file and their LONG representation */
	private String m_start;
	private String m_end;
	private long m_startLong;
	private long m_endLong;
	
	public LocationIpRange(Element rangeXml, Location location) throws PssInternalException 
	{
		EnhancedString es;
		m_start = rangeXml.getAttributeValue(ExportLocationsSettings.ELEMENT_FROM);
		m_end= rangeXml.getAttributeValue(ExportLocationsSettings.ELEMENT_TO);
		
		es = new EnhancedString(m_start);
		if(es.isEmptyOrNull())
		{
			throw new InfraException(null, "missing from IP setting in location " + location.getName());
		}
		es = new EnhancedString(m_end);
		if(es.isEmptyOrNull())
		{
			m_end = m_start;
		}
		
		IpUtil.validateIpForLocation(m_start, location.getName());
		IpUtil.validateIpForLocation(m_end, location.getName());
		
		m_startLong = DialogsUtils.convertIpToLong(m_start);
		m_endLong = DialogsUtils.convertIpToLong(m_end);
		
		// Equal bounds are allowed; only a reversed range is rejected.
		if(m_startLong > m_endLong)
		{
			String message = "Location "+location.getName()+" contains an invalid IP range: " +m_start +" - "+m_end+
							 "). The 'to' IP address value must be greater than the 'from' IP address value.";
			throw new InfraException(null, message);
		}	
	}
	
	public String getLocationIpStart() 
	{
		return m_start;
	}
	
	public long getLocationIpStartLong() throws PssInternalException 
	{
		return m_startLong;
	}
	
	public String getLocationIpEnd() 
	{
		return m_end;
	}
	
	public long getLocationIpEndLong() throws PssInternalException 
	{
		return m_endLong;
	}

	@Override
	public String toString()
	{
		return m_start + "-" + m_end;
	}
	
	public boolean isConflicting(LocationIpRange other, boolean isSameLocation)
    {
	    return isConflicting(m_startLong, m_endLong, other.m_startLong, other.m_endLong, isSameLocation);
    }
	
	/**
	 * Bounds are inclusive, so sharing one address counts as overlap. With isSameLocation true,
	 * any overlap clashes. Otherwise only partial overlaps and identical ranges clash, and a range
	 * nested in the other does not. For example, 10-20 against 15-30 or against 10-20 gives true,
	 * while 10-40 against 15-30 or 10-20 against 10-30 gives false.
	 */
	public static boolean isConflicting(long start1, long end1, long start2, long end2, boolean isSameLocation)
	{
	    // Check if the ranges are in range...
        if(start1 > end2)
            return false;
        if(end1 < start2)
            return false;
        if (isSameLocation)
            return true;
        if ((start1 < start2) && (end1 >= start2) && (end1 < end2))
            return true;
        if ((start1 > start2) && (start1 <= end2) && (end1 > end2))
            return true;
		if ((start1 == start2) && (end1 == end2))
			return true;
        return false;
	}
	
	@Override
	public boolean equals(Object object)
	{
		return this.equals((LocationIpRange)object);
	}

	public boolean equals(LocationIpRange other)
	{
		if ((m_startLong == other.m_startLong) && (m_endLong == other.m_endLong))
			return true;
		return false;
	}
	
	@Override
	public int hashCode()
	{
		return toString().hashCode();
	}
}
