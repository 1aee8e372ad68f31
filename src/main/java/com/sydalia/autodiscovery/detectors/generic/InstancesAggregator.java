/*
 * Merges discovered instances that share a key across all hosts, so each logical instance is
 * reported once. aggregateInstances walks the hosts in map order. For each instance,
 * getInstanceKey builds a key from the server name and the key properties configured for its
 * productName, and getMatchingInstance looks that key up in m_uniqueInstances, which holds the
 * first instance seen per key. A match has its properties folded into that first instance by
 * mergeInstances and is removed from the current host's array, which is then rebuilt without gaps.
 * The input map is updated in place and returned.
 */
package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.autodiscovery.topology.Instance;
import com.sydalia.shared.util.logger.Level;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class InstancesAggregator {
	
	/**
	 * Maps a productName to the names of the properties that, together with the server name,
	 * identify one instance; null disables merging.
	 */
	private Map<String,String[]> m_productsKeyProperties = null;
	
	//map of instance key to unique instance
	private LinkedHashMap<String,Instance> m_uniqueInstances = null;
		
	public InstancesAggregator(Map<String,String[]> productsKeyProperties) {
		m_productsKeyProperties = productsKeyProperties;
	}

	/**
	 * Any host's array may be replaced, so callers see per-host arrays holding only instances not
	 * merged into one met earlier; the merged data lives in that earlier instance object.
	 */
	public LinkedHashMap<String,Instance[]> aggregateInstances(LinkedHashMap<String,Instance[]> serversInstances) {
		//no properties are defined for merge
		if(m_productsKeyProperties == null || serversInstances.size() <= 0) {
			return serversInstances;
		}
				
		// Recreated on every call, so keys from an earlier call never match instances of this one.
		m_uniqueInstances = new LinkedHashMap<String,Instance>(); 
		Iterator<Map.Entry<String, Instance[]>> instancesIterator = serversInstances.entrySet().iterator();
		while(instancesIterator.hasNext()) {
			Map.Entry<String, Instance[]> currEntry = instancesIterator.next();
			String currHostName = currEntry.getKey();
			Instance[] currServerInstances = currEntry.getValue();
			int numOfUniqueInstances = 0;
			for(int i = 0; i < currServerInstances.length; i++) {
				Instance currInstance = currServerInstances[i];
				String currInstanceKey = getInstanceKey(currInstance);
				Instance matchingInstance = getMatchingInstance(currInstanceKey);
				// Instances without a key (unknown product or a missing key property) always land
				// here, since getMatchingInstance returns null for a null key.
				if(matchingInstance == null) {
					m_uniqueInstances.put(currInstanceKey, currInstance);
					numOfUniqueInstances++;
				} else {
					Instance mergedInstance = mergeInstances(matchingInstance,currInstance);
					m_uniqueInstances.put(currInstanceKey,mergedInstance);
					ADLogger.focalLogger.log(Level.FINER, "1005145", new Object[]{matchingInstance,currInstance});
					// Marks the duplicate for removal; the compaction below drops the nulls, e.g.
					// [A,B,C] with B merged becomes [A,C] with numOfUniqueInstances 2.
					currServerInstances[i] = null;
				}
			}
			
			// The array is only rebuilt when something was merged on this host; otherwise the
			// original array is kept.
			if(currServerInstances.length != numOfUniqueInstances) {
				Instance[] newServerInstances = new Instance[numOfUniqueInstances];
				//copy all the instances that are not null
				int newInstancesIndex = 0;
				for(int i = 0; i < currServerInstances.length; i++) {
					Instance currServerInstance = currServerInstances[i];
					if(currServerInstance != null) {
						newServerInstances[newInstancesIndex] = currServerInstance;
						newInstancesIndex++;
					}
				}
				// Replaces the value of a key already in the map, so the iteration continues over
				// the same entries.
				serversInstances.put(currHostName, newServerInstances);
			}
		}
		return serversInstances;
	}
	
	/**
	 * Builds the key as the server name followed by "_" and each key property value in order, e.g.
	 * server "srv1" with key properties [port, sid] valued 1521 and ORCL gives "srv1_1521_ORCL";
	 * returns null when the product has no key properties or any of them is null.
	 */
	private String getInstanceKey(Instance instance) {
		StringBuffer instanceKeySB = new StringBuffer();
		String productName = instance.getProperty("productName");
		String[] instanceKeyProperties = m_productsKeyProperties == null ? null : m_productsKeyProperties.get(productName);
		if(instanceKeyProperties == null) {
			return null;
		}
		instanceKeySB.append(instance.getServerName());
		
		for(int i = 0; i < instanceKeyProperties.length; i++) {
			String currPropertyName = instanceKeyProperties[i];
			String currPropertyValue = instance.getProperty(currPropertyName);
			
			//cancel instance key if one of the properties is null
			if(currPropertyValue == null) {
				instanceKeySB = null;
				break;
			}
			
			instanceKeySB.append("_").append(currPropertyValue);
		}
				
		return instanceKeySB == null ? null : instanceKeySB.toString(); 
	}
	
	private Instance getMatchingInstance(String instanceKey) {
		return (m_uniqueInstances == null || instanceKey == null) ? null : m_uniqueInstances.get(instanceKey);
	}
	
	/**
	 * Copies each non-empty property of newInstance onto matchingInstance, overwriting its values,
	 * so later hosts win on conflicts while empty or null values never erase earlier data; returns
	 * the same object it mutates.
	 */
	private Instance mergeInstances(Instance matchingInstance, Instance newInstance) {
		Map<String,String> newProperties = newInstance.getProperties();
		Iterator<Map.Entry<String, String>> newPropertiesIterator = newProperties.entrySet().iterator();
		while(newPropertiesIterator.hasNext()) {
			Map.Entry<String, String> currEntry = newPropertiesIterator.next();
			String currPropertyName = currEntry.getKey();
			String currPropertyValue = currEntry.getValue();
			if(currPropertyValue != null && currPropertyValue.length() > 0) {
				matchingInstance.setProperty(currPropertyName, currPropertyValue);
			}
		}
		
		return matchingInstance;
	}
}
