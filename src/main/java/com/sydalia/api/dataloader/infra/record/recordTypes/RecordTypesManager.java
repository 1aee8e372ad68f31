/*
 * Holds one RecordTypeSettings per distinct record type, each built from a "record-manager"
 * configuration entry. When a type appears more than once, the first settings stay in the map and
 * later ones are only logged. When exactly one type is declared, its settings are kept apart, and
 * lookups return them whatever name is asked for. init must run before the other methods, since
 * they read the map, the counter and the single settings it fills.
 */
package com.sydalia.api.dataloader.infra.record.recordTypes;

import com.sydalia.api.dataloader.topic.TopicMgr;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class RecordTypesManager implements Configurable
{
	protected HashMap<String, RecordTypeSettings>      recordTypesSettingHash;
	protected RecordTypeSettings singleRecordTypeSetting;
	
	// number of distinct record types declared in the configuration
	protected int recordTypesCounter;
	
	private static final String RECORD_MANAGER = "record-manager";
	
	public RecordTypesManager()
	{
		super();
		recordTypesSettingHash = new HashMap<String, RecordTypeSettings>();
	}

	/**
	 * 
	 * checks if the node is a record
	 */
	public boolean isRecord(String name) 
	{
		if (recordTypesCounter == 1)
		{
			// With one type only its own name matches, and the map is not consulted.
			return singleRecordTypeSetting.getRecordType().equals(name); 
		}
		return recordTypesSettingHash.containsKey(name);
	}


	/**
	 * 
	 * returns corresponding RecordTypeSettings
	 */
	public RecordTypeSettings getRecordTypeSetting(String recordName) 
	{
		// With one type the given name is ignored, so even null or an unknown name returns that
		// single settings.
		if (recordTypesCounter == 1)
		{
			// one recordType was declared in configuration file
			if(Logger.isLoggerLevelEnabled(Logger.FINEST))
			{
				Logger.finest("One record type exists, using it", null);
			}
			return singleRecordTypeSetting;
		}

		// A null name with several types returns null. With no types it becomes "", which is not
		// found in the empty map, so the result is also null.
		if(recordName == null)
		{
			recordName = "";
			// find if relevant
			if (recordTypesCounter > 1)
			{
				if(Logger.isLoggerLevelEnabled(Logger.FINEST))
				{
					Logger.finest("More then one record type defined but the concerete record has no type.", null);
				}
				// more then one recordType was declared in configuration file
				return null;
			}
		}
		return recordTypesSettingHash.get(recordName);
	}
	
	/**
	 * 
	 * returns singleRecordTypeSetting, 
	 * only set if that RecordTypeSettings is the only one
	 */
	public RecordTypeSettings getRecordTypeSetting() 
	{
		// Null unless init found exactly one distinct type.
		return singleRecordTypeSetting;
	}

	/**
	 * 
	 * initializes the recordTypesSettingHash containing a RecordTypeSettings per 
	 * recordType 
	 */	
	public void init(Conf configuration)
	{
		recordTypesCounter = 0;
		Iterator<Conf> confIterator = configuration.getConfs(RECORD_MANAGER);
		RecordTypeSettings currentRecordTypeSettings = null;
		while(confIterator.hasNext())
		{
			Conf recordManagerConf =  confIterator.next();
			currentRecordTypeSettings = (RecordTypeSettings)InstanceFactory.newInstance(recordManagerConf);
			if(!recordTypesSettingHash.containsKey(currentRecordTypeSettings.getRecordType()))
			{
				recordTypesSettingHash.put(currentRecordTypeSettings.getRecordType(), currentRecordTypeSettings);
				recordTypesCounter++; 
			}
			else
			{
				if(Logger.isLoggerLevelEnabled(Logger.FINEST))
				{
					Logger.finest("Record type " + currentRecordTypeSettings.getRecordType() + " was declared more then once in configuration file", null );
				}				
			}
		}
		// Single mode is set only when exactly one type was counted. With no record-manager
		// entries, singleRecordTypeSetting stays null.
		if (recordTypesCounter == 1)
		{
			this.singleRecordTypeSetting = currentRecordTypeSettings;
		}
	}
	
	public void subscribe(TopicMgr tm)
	{
		// Otherwise each type that has a step manager is subscribed. A lone type without one falls
		// into the loop, and nothing is subscribed.
		if (recordTypesCounter == 1 && singleRecordTypeSetting.getStepManager() != null)
		{
			// only one record type is declared
			singleRecordTypeSetting.getStepManager().subscribe(tm);	
		}
		else
		{
			// subscribe the step manager of every record type
			Collection<RecordTypeSettings> recordTypesSettingValues = recordTypesSettingHash.values();
			Iterator<RecordTypeSettings> iter =  recordTypesSettingValues.iterator();
			RecordTypeSettings recordTypeSettings;
			while(iter.hasNext())
			{
				recordTypeSettings = iter.next();
				if (recordTypeSettings.getStepManager() != null)
				{
					recordTypeSettings.getStepManager().subscribe(tm);		
				}
			}
		}
	}
	
	public void initBeforeFileProcess()
	{
    	RecordTypeSettings recordTypeSettings;    	
		// give initBeforeFileProcess to each component
    	Iterator<RecordTypeSettings> iter = recordTypesSettingHash.values().iterator();
		// Each distinct type in the map is prepared once before a file is processed.
		while(iter.hasNext())
		{
			recordTypeSettings = iter.next();
			recordTypeSettings.initBeforeFileProcess();
		}
	}
}
