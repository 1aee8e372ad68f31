/*
 * Collects logical-volume FileData entries and StorageDevData entries in two lists, each indexed
 * through a map from an integer key to a 1-based position. Adding an entry whose key is already
 * mapped replaces the old one in place and gives it the same number; a new key appends and numbers
 * the entry by the new list size. So every stored number n points at list index n-1, and the lists
 * only grow.
 */
package com.sydalia.storage.agent.repository.objects;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.logger.AspectLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StorageEntitiesContainer implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * An entry numbered n sits at index n-1.
	 */
	private ArrayList<FileData> lvList = new ArrayList<FileData>();
	private ArrayList<StorageDevData> devList = new ArrayList<StorageDevData>();
	/**
	 * Key is the file name's hashCode; value is the entry's 1-based number.
	 */
	private Map<Integer,Integer> lvHashMap = new HashMap<Integer,Integer>();
	/**
	 * Key is StorageDevData.getHashCode; value is the device's 1-based number.
	 */
	private Map<Integer,Integer> devHashMap = new HashMap<Integer,Integer>();
	
	public boolean addLvData(FileData lvData){
		LogServices log = AspectLogger.getModuleLogger(AspectLogger.ModuleLoggerIdentifier.FilesManager);
		Integer lvNr;
		boolean added=false;

		// Names with equal hash codes share one slot, and the later one replaces the earlier.
		int hc = lvData.getFileName().hashCode();
		if ((lvNr = lvHashMap.get(hc))!=null) {
		      lvData.setLvNr(lvNr.intValue());
		      lvData.setFileNr(lvNr.intValue());
		      // Replaces in place, so other entries keep their numbers.
		      lvList.set(lvNr.intValue()-1, lvData);
		  } else {
			  added=true;
			  lvList.add(lvData);
			  // The size after appending is the new number, e.g. the third entry gets 3 and lives
			  // at index 2.
			  lvHashMap.put(hc, lvList.size());
			  lvData.setLvNr(lvList.size());
			  lvData.setFileNr(lvList.size()); 
			  log.log(3, "7900168", new Object[] { lvData.getFileName(),lvData.getLvNr() } );  
		  }
		// True only when a new entry was appended, false when one was replaced.
		return added;
	 }
	
	public boolean isLvExist(String lvName){
		// Checks by hash of the name, matching how addLvData keys entries.
		int hc = lvName.hashCode();
		if (lvHashMap.get(hc)!=null) {
			return true;
		}
		
		return false;
	}
	
	public boolean addDevData(StorageDevData storageDevData){
		Integer devNr;
		boolean added=false;
		int hc = storageDevData.getHashCode();
		if ((devNr = devHashMap.get(hc))!=null) {
			storageDevData.setDevNr(devNr.intValue());
			// Same in-place replacement as for volumes, keeping the device number stable.
			devList.set(devNr.intValue()-1, storageDevData);
		} else {
			added=true;
			devList.add(storageDevData);
			devHashMap.put(hc, devList.size());
			storageDevData.setDevNr(devList.size());
		}
		return added;
	}
	
	public boolean isDevExist(Integer hc){
		if (devHashMap.get(hc)!=null) {
		      return true;
		}
		
		return false;
	}
	
	public StorageDevData getDevData(Integer hc){

		// Throws NullPointerException for an unknown key, so callers check isDevExist first.
		int devNr = devHashMap.get(hc).intValue();
		return devList.get(devNr-1);
	}
}
