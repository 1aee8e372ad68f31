/*
 * Imports location definitions from a settings file, applies them to the database, and then pushes
 * the result to proxies. doImport loads the XML and hands it to addSettings. addSettings turns
 * each child element into a Location with its LocationIpRange objects and validates them all. Only
 * then does it load an ImportLocationsData snapshot and write each location. After the writes it
 * removes locations left without rules and, when isDeleteOld returns true, locations and ranges
 * the file does not list. The generic DialogEntity hooks of ImportSettings are bypassed; the
 * location path uses its own extract, validate and insert methods.
 */
package com.sydalia.infra.cli.drivers.settingsadmin.locations;

import com.sydalia.infra.cli.CliLogger;
import com.sydalia.infra.cli.drivers.settingsadmin.DialogEntity;
import com.sydalia.infra.cli.drivers.settingsadmin.ImportSettings;
import com.sydalia.infra.db.DbDefinitionRule;
import com.sydalia.infra.db.DbLocationDefinition;
import com.sydalia.infra.db.DbLocationDefinitions;
import com.sydalia.infra.db.DbLocationRule;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.SyncProxy;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.HashSet;
import java.util.List;

import org.jdom.Element;

public class ImportLocationsSettingsFull extends ImportSettings
{	
	/**
	 * Full mode: the stored set is made to match the file, so ImportLocationsSettings overrides
	 * this to false to only merge.
	 */
	protected boolean isDeleteOld()
	{
	    return true;
	}
	
	@Override
	public void doImport(int userId) throws PssInternalException
    {
	    Element settings;
	    
        m_settingsFile = m_arguments.getArgument("settingsfile", true);
        backupOriginalSettings();
        settings = loadSettings();
        addSettings(settings, userId);
    }

    private void addSettings(Element settings, int userId) throws PssInternalException 
	{
		List<Element> locationsXml;
		Location[] locations;
		int locationIndex;
		ImportLocationsData data;
		Location location;
		
		locationIndex = 0;
		locationsXml = XmlUtility.getChildren(settings);
		locations = new Location[locationsXml.size()];
		for(Element definition : locationsXml)
		{	
			validateDefinition(definition);
			location = extractLocation(definition);

			//the ranges of the location must not overlap 
			location.validateMyRanges();
			locations[locationIndex] =location;
			locationIndex++;
		}
		//validate new added locations are valid
		validateNewAddedLocations(locations);
        // Built only after validation passes, so a rejected file causes no database load or write
        // in this method; it must be built before inserting because it holds the pre-import rules
        // used to find clashes.
        data = new ImportLocationsData();
        insertLocations(data, locations);
		// Runs after the inserts because inserting a range deletes clashing rules of other
		// locations, which can leave such a location with no rules.
		deleteLocationsWithNoRules(); 
		if(isDeleteOld() == true)
		{
	        deleteLocationsNotInImport(locations);
		}
		// Synchronisation and proxy notification come last, so proxies receive the state after all
		// inserts and deletions.
		SyncProxy.syncToAllProxies(false, true, true);
		for (DbProxy dbProxy : DbProxies.loadAll(true))
		{
			informProxy(dbProxy.getId());
		}
	}
	
	/**
	 * For each stored location: drops it when its name is not in the file, otherwise drops its
	 * stored ranges whose exact bounds are not among the file's ranges for that location.
	 */
	private void deleteLocationsNotInImport(Location[] locations) throws PssInternalException 
	{
	    Location addedLocation;
        String message;
        
        for(DbLocationDefinition dbLocation : DbLocationDefinitions.loadAll(false))
        {
            addedLocation = getLocationByName(dbLocation.getName(), locations);
            if(addedLocation == null)
            {
                dbLocation.deleteDefinition();
                message = "Location '" + dbLocation.getName() + "' was deleted since it was not found in the import file";
                CliLogger.getLogger().fine("1002200", message, new Object[]{message});
            }
            else
            {
                deleteLocationRulesNotInImport(dbLocation, addedLocation);
            }
        }
    }

	/**
	 * Linear search by exact name where the first match wins; names are already unique after
	 * validateLocationName.
	 */
	private Location getLocationByName(String name, Location[] locations)
	{
		for(Location location : locations)
		{
			if(location.getName().equals(name))
			{
				return location;
			
			}			
		}
		return null;
	}
		
	private void deleteLocationRulesNotInImport(DbLocationDefinition dbLocation, Location addedLocation) throws PssInternalException 
	{
		DbLocationRule dbLocationRule;
        String message;
        
        for(DbDefinitionRule dbDefinitionRule : dbLocation.getRules(false))
        {
            dbLocationRule = (DbLocationRule) dbDefinitionRule;
            // The match is on exact start and end only, so a stored 10-20 range is deleted even if
            // the file has 10-30 for this location.
            if (!addedLocation.contains(dbLocationRule.getStartIp(), dbLocationRule.getEndIp()))
            {
                dbLocationRule.delete();
                message = "Ip range '" + dbLocationRule.getStartIpStr() + "-" + dbLocationRule.getEndIpStr() + "' was deleted from Location '" + dbLocation.getName() + "' "
                        + "since it was not found in the import file";
                CliLogger.getLogger().fine("1002200", message, new Object[]{message});
                
            }
        }
    }
	

	
	private void deleteLocationsWithNoRules() throws PssInternalException 
	{
		String message;
		
		// Reloads definitions from the database instead of using ImportLocationsData, so locations
		// added during this run are checked too.
		for(DbLocationDefinition location : DbLocationDefinitions.loadAll(false))
		{
			if(location.getRules(false).size() == 0)
			{
				location.delete();
				message = "Location '" + location.getName() + "' was deleted since it was left out with no ipRanges after the import";
				CliLogger.getLogger().fine("1002200", message, new Object[]{message});
			}					
		}
	}

	private Location extractLocation(Element definition) throws PssInternalException 
	{
		Location location;
		
		location = new Location();
		location.setName(definition.getAttributeValue(ExportLocationsSettings.ELEMENT_NAME));
		location.setProxy(getDefinitionProxyId(definition));
		extractRanges(definition, location);

		return location;
	}


	/**
	 * Each child element becomes one LocationIpRange, whose constructor rejects a missing start
	 * address or a start above the end; setRanges then rejects overlaps inside the location.
	 */
	private void extractRanges(Element definition, Location location) throws PssInternalException
	{
		List<Element> rangesXml;
		LocationIpRange[] ranges;
		LocationIpRange range;
		int rangeIndex;
		
		rangeIndex = 0;
		rangesXml = XmlUtility.getChildren(definition);
		ranges = new LocationIpRange[rangesXml.size()];
			
		for(Element rangeXml : rangesXml)
		{
			range  = new LocationIpRange(rangeXml, location);
			ranges[rangeIndex] = range;	
			rangeIndex++;
		}
		location.setRanges(ranges);
	}	

	@Override
	protected String getInformerMode()
	{
		return "LOCATIONS_UPDATE";
	}
	
	/**
	 * Locations are inserted in file order and share one data object, so names registered by an
	 * earlier insert are known to later ones.
	 */
	protected void insertLocations(ImportLocationsData data, Location[] locations) throws PssInternalException 
	{
		for(Location location : locations)
		{
			location.insertToDb(data);
		}
	}
	


	@Override
	protected void insertDialogEntities(List<DialogEntity<?>> dialogEntities) throws PssInternalException
	{
		//not used in Locations import
	}

	@Override
	protected DialogEntity<?> extractDefinition(Element definition) throws PssInternalException
	{
		//not used in Location import
		return null;
	}

	@Override
	protected void extractDialogEntityRules(Element definition, DialogEntity<?> dialogEntity) throws PssInternalException
	{
		//not used in Location import
	}
	
	// validate
	protected void validateNewAddedLocations(Location[] locations) throws PssInternalException 
	{
		// Order of checks: duplicate names first, then overlaps inside each location, then
		// overlaps between locations on the same proxy; the first failure throws.
		validateLocationName(locations);
		validateLocationInnerRanges(locations);
		validateLocationIpRanges(locations);		
	}

	/*
	 * One Location cannot contain a range that conflicts with a range contained in another Location
	 */
	private void validateLocationIpRanges(Location[] locations) throws PssInternalException 
	{
	    Location location1;
	    Location location2;
	    Location tmp;
		
		// Each unordered pair is checked once because j starts after i. Pairs whose getProxy
		// values differ under != are skipped. compareRanges uses the cross-location test, so
		// nested ranges in two locations pass.
		for (int i = 0; i < locations.length; i++) 
		{
			for (int j = i + 1; j < locations.length; j++) 
			{
			    location1 = locations[i];
			    location2 = locations[j];
			    
				//Locations are not in the same proxy so they cant have overlapping ranges
				if(location2.getProxy() != location1.getProxy())
				{
					continue;
				}

				//compare to see if ips overlap
				tmp = locations[i];
				tmp.compareRanges(locations[j]);
			}
		}
	}

	private void validateLocationName(Location[] locations) throws PssInternalException
	{
	    String locationName;
	    HashSet<String> names;
	    
	    // Holds the names seen so far; the second occurrence of any name throws.
	    names = new HashSet<String>();
	    for(Location location : locations)
	    {
	        locationName = location.getName();
	        if (names.contains(locationName))
	            throw new InfraException(null, "Duplicate Location name: " + locationName + ". Location name must be unique.");
	        names.add(locationName);
	        
	    }
	}
	private void validateLocationInnerRanges(Location[] locations) throws PssInternalException
	{
		for(Location location : locations)
		{
			this.validateLocationInnerRanges(location);
		}
	}
	/*
	 * No ip range in the same Location should be conflicting with another ip range within the same Location
	 */
	private void validateLocationInnerRanges(Location location) throws PssInternalException
	{
	    LocationIpRange ipRange1;
	    LocationIpRange ipRange2;
	    List<LocationIpRange> ips;
	    
	    
		ips = location.getDialogEntityRules();
		// Same-location test: any overlap throws, even one shared end address such as 10-20 and
		// 20-30; each pair is checked once.
		for(int index = 0; index < ips.size(); index++)
		{
			for(int j = index + 1; j < ips.size(); j++ )
			{
				ipRange1 = ips.get(index);
				ipRange2 = ips.get(j);

				if(ipRange1.isConflicting(ipRange2, true))
				{
					throw new InfraException(null, "Location "+ location.getName() +" contains ip range "+ ipRange1.toString() +" which overlaps with ip range " +ipRange2.toString()+ " in the same Location" );
				}
			}	
		}
	}




}
