/*
 * Holds one imported location, with its name and proxy from DialogEntity and its parsed IP ranges,
 * and writes it to the database. insertToDb updates or creates the definition. For each range it
 * then asks ImportLocationsData for stored rules that clash and deletes them. It inserts the range
 * unless an identical one already belongs to this location. compareRanges and validateMyRanges are
 * the pre-insert checks used by the importer, and contains lets the importer find stored ranges
 * the file dropped. m_ranges is assigned only by setRanges, so that call must come before any
 * method that iterates the ranges.
 */
package com.sydalia.infra.cli.drivers.settingsadmin.locations;

import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.drivers.settingsadmin.DialogEntity;
import com.sydalia.infra.db.DbLocationDefinition;
import com.sydalia.infra.db.DbLocationRule;
import com.sydalia.infra.db.DbLocationRules;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;

import java.util.ArrayList;

public class Location extends DialogEntity<LocationIpRange>
{	
	private LocationIpRange[] m_ranges;

	//insert location to DB
	public void insertToDb(ImportLocationsData data) throws PssInternalException 
	{
	    DbLocationDefinition dbLocation;
		
		// The name set reflects the database at snapshot time plus names added earlier in this
		// run, so an existing location keeps its id and only its proxy is overwritten.
		if(data.getLocationsNames().contains(getName()))
		{
			// Update proxy id of location
		    dbLocation = DbLocationDefinition.loadByName(getName(), false);
		    dbLocation.setProxyId(getProxy());
		    dbLocation.update();
		}
		else
		{
			// Add new location
		    dbLocation = new DbLocationDefinition();
		    dbLocation.setName(getName());
		    dbLocation.setProxyId(getProxy());
		    dbLocation.add();
			data.getLocationsNames().add(getName());
			if(CliLogger.getLogger().isLoggerLevelEnabled(Level.FINE))
            {
			    String message = "Location '"+dbLocation.getName()+" was added";
				CliLogger.getLogger().fine("1002200", message, new Object[]{message});		
            }
		}

		// insert all the location ranges of this location
		for(LocationIpRange range: m_ranges) 
		{	
			handleLocationRule(dbLocation, range, data);
		}
		// Runs after all ranges are handled and receives the proxies cached by
		// ImportLocationsData.
		dbLocation.updateTranslations(data.getAllProxies());
	}
	
	private void handleLocationRule(DbLocationDefinition dbLocation, LocationIpRange range, ImportLocationsData data) throws PssInternalException 
	{
        boolean rangeAlreadyExists;
        DbLocationRules invalidLocationRules;
		
		rangeAlreadyExists = false;
		// Uses the location's stored proxy id, just set from the file, to match rules on the same
		// proxy or on the all-proxy id.
		invalidLocationRules = data.getConflictingLocationRules(dbLocation.getProxyId(), range.getLocationIpStartLong(), range.getLocationIpEndLong());
		for(DbLocationRule locationRule : invalidLocationRules)
		{
			// Every clashing rule is processed even after a match is found, so the other clashing
			// rules are still deleted.
			if(handleConflictingLocation(dbLocation, range, locationRule))
			{
				rangeAlreadyExists=true;
			}
		}
		if(rangeAlreadyExists == false)
		{
			insertLocationRule(dbLocation, range);
		}
		
	}


	private boolean handleConflictingLocation(DbLocationDefinition dbLocation, LocationIpRange range, DbLocationRule locationRule) throws PssInternalException 
	{
		// Example: importing 10-20 into location A keeps A's stored 10-20 and skips the insert; a
		// stored 15-30, or a 10-20 owned by location B, is deleted and the new range is inserted.
		if(locationRule.getDefinitionId().equals(dbLocation.getId()))
		{
			// its alright if there is an identical range in the same location
			if((locationRule.getStartIp() == range.getLocationIpStartLong()) && (locationRule.getEndIp() == range.getLocationIpEndLong()))
			{
				return true;
			}				
		}	
		locationRule.delete();
		
		if(CliLogger.getLogger().isLoggerLevelEnabled(Level.FINE))
		{
			String message = "Ip range '"+locationRule.getStartIpStr()+" - "+locationRule.getEndIpStr()+"' of Location '"+
					DbLocationDefinition.loadById(locationRule.getDefinitionId(), true).getName()+"' was deleted due to conflict with imported locations";
				CliLogger.getLogger().fine("1002200", message, new Object[]{message});
		}
		
		return false;
	}
	

	private void insertLocationRule(DbLocationDefinition dbLocation, LocationIpRange ipRange) throws PssInternalException 
	{
	    DbLocationRule dbLocationRule;
		
		dbLocationRule = new DbLocationRule();
		dbLocationRule.setDefinitionId(dbLocation.getId());
		// Both text and numeric forms are stored; the numeric bounds are what later clash checks
		// and contains compare.
		dbLocationRule.setStartIpStr(ipRange.getLocationIpStart());
		dbLocationRule.setEndIpStr(ipRange.getLocationIpEnd());
		dbLocationRule.setStartIp(ipRange.getLocationIpStartLong());
		dbLocationRule.setEndIp(ipRange.getLocationIpEndLong());
		dbLocationRule.add();

	    String message = "IP range '" + ipRange.toString() + "' was added to Location '" + dbLocation.getName() + "'";
		CliLogger.getLogger().fine("1002200", message, new Object[]{message});
	}

	/** Throws if an IP range of this location conflicts with an IP range of the other location.
	 * @param other the location to compare with
	 */
	public void compareRanges(Location other) throws PssInternalException
	{
		ArrayList<LocationIpRange> ipsA;
		ArrayList<LocationIpRange> ipsB;
		LocationIpRange ipRangeA;
		LocationIpRange ipRangeB;

		ipsA = getDialogEntityRules();
		ipsB = other.getDialogEntityRules();

		// Every range of this location is compared with every range of the other using the
		// cross-location test; the first partial overlap or identical pair throws.
		for(int index = 0; index<ipsA.size(); index++)
		{
			for(int j=0;j<ipsB.size(); j++)
			{
				ipRangeA = ipsA.get(index);
				ipRangeB = ipsB.get(j);

				if(ipRangeA.isConflicting(ipRangeB, false))
				{
					String message = "The location "+getName()+
							" contains an ip range "+ipRangeA.toString()+
							" which overlaps with the location "+other.getName();
					throw new InfraException(null, message);
				}
			}			
		}
	}

	/*
	 * Sets the ranges and validates them
	 */
	public void setRanges(LocationIpRange[] ranges) throws PssInternalException
	{
		m_ranges = ranges;
		validateMyRanges();
	}


	public void validateMyRanges() throws PssInternalException
	{
	    LocationIpRange range1;
        LocationIpRange range2;
        
		// Each ordered pair is tested, so every pair is seen twice; with the same-location test
		// any overlap throws, such as 10-20 with 20-30.
		for(int i=0; i< m_ranges.length; i++)
		{
			for(int j=0 ; j< m_ranges.length; j++ )
			{
				if(i == j)
				{
					continue;
				}

				range1 = m_ranges[i];
				range2 = m_ranges[j];

				// added ranges should not overlap/conflict
				if(range1.isConflicting(range2, true))
				{
					throw new InfraException(null, "Location "+getName()+" contains invalid IP addresses.\nThere is a range collision with the range "+    
							range1+" and the range "+range2);
				}
			}
		}
	}
	
	public boolean contains(long startIp, long endIp) throws PssInternalException
    {
        // Exact bounds only: a range 10-20 does not contain 12-15.
        for(LocationIpRange ipRange: m_ranges)
        {
            if(ipRange.getLocationIpStartLong() == startIp && ipRange.getLocationIpEndLong() == endIp)
                return true;
        }
        return false;
    }
}
