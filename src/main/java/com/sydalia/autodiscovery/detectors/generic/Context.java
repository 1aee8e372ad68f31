package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.detectors.DetectorResponse;
import com.sydalia.autodiscovery.topology.Instance;
import com.sydalia.autodiscovery.topology.Property;
import com.sydalia.autodiscovery.topology.Server;
import com.sydalia.autodiscovery.topology.TopologyEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * <p><b>Title</b>: 				Context.java</p>
 * <p><b>Description</b>:			Keeps track of all the run time properties required for detector.
 * 									These can be both global properties, or instance specific properties
 * 									Knows to return properties according to scope and might aggregate
 * 									results, from different commands executed on different instances.
 */

public class Context 
{	
	/**
	 * Property names that begin with this prefix are working values only. They are stripped from
	 * instances and from the global map before results reach the detector response.
	 */
	public static final String TEMP_PROPERTY_PREFIX = "_";
	public static final String TARGET_SERVER_NAME_PROPERTY = TEMP_PROPERTY_PREFIX + "targetServerName";
	
	/**
	 * Key into m_serversInstances, so only instances recorded under this host are iterated,
	 * counted or updated.
	 */
	private String m_targetHostName;
	
	/**
	 * all the global properties available for detector
	 */
	private Map<String, String> m_globalProperties = new HashMap<String, String>();
	
	/**
	 * The instances that reside on this server
	 */
	private LinkedHashMap<String, Instance[]> m_serversInstances = new LinkedHashMap<String, Instance[]>();
	
	/**
	 * index of the current instance, when running
	 * commands that are inside an instance context
	 */
	private int m_currInstanceIndex = -1;
	
	/**
	 * Set whenever a product name arrives as a global property. It is stamped onto every instance
	 * added afterwards, and it never enters m_globalProperties.
	 */
	private String m_currProductName = null;
	
	/**
	 * hold the primary keys of all the instances that were detected
	 */
	private Map<String, String[]> m_instancesPrimaryKeys;
	
	/**
	 * @param propertyName the name of the property
	 * @return the property if it exists either in the current instance scope
	 * 			or in the global scope
	 */
	public String getProperty(String propertyName)
	{
		// Instance scope shadows global scope. A null value on the current instance falls through
		// to the global value of the same name.
		String propertyValue = null;
		
		if (hasCurrentInstance())
		{
			propertyValue = getCurrInstanceProperty(propertyName);
		}
		
		if (propertyValue == null)
		{
			propertyValue = getGlobalProperty(propertyName);
		}
		
		return propertyValue;
	}
	
	
	/**
	 * @param propertyName
	 * @return true/false if the given property exists in the scope or not
	 */
	public boolean hasProperty(String propertyName)
	{
		boolean hasProperty = (getProperty(propertyName) != null);
				
		return hasProperty;
	}
	
	/**
	 * resets the parameters needed for a new execution of a detector.
	 * 
	 * @param targetHostName name of host target to scan.
	 * @param input the detector input (not used)
	 */
	public void updateDetectorParams(String targetHostName, String input)
	{
		m_targetHostName = targetHostName;
		// The host name is stored as a temporary property, so commands can read it but it is
		// removed before the server is reported.
		m_globalProperties.put(TARGET_SERVER_NAME_PROPERTY, targetHostName);
	}
	
	/**
	 * @return the number of instances that have been discovered and which
	 * 			the detector can run on
	 */
	public int getNumOfInstances()
	{
		Instance[] targetHostInstances = getTargetHostInstances();		
		int numOfInstances = targetHostInstances.length;
		
		return numOfInstances;
	}
	
	private Instance[] getTargetHostInstances()
	{
		// A host with no recorded instances yields an empty array rather than null, so callers can
		// use length and loops without a null check.
		Instance[] targetHostInstances = m_serversInstances.get(m_targetHostName);
		
		if (targetHostInstances == null)
		{
			targetHostInstances = new Instance[0];
		}
		
		return targetHostInstances;
	}
	
	/**
	 * @return true if there's another instance available and adjust the index to 
	 * 			point to the next instance. false is there's no next instance
	 */
	public boolean nextInstance()
	{
		boolean hasNextInstance = false;
		
		Instance[] targetHostInstances = getTargetHostInstances();
		
		// With index -1 and three instances, successive calls move to 0, 1 and 2 and then return
		// false. The index stays at 2 until resetInstanceCursor is called.
		if (m_currInstanceIndex < targetHostInstances.length - 1)
		{
			hasNextInstance = true;
			m_currInstanceIndex++;
		}
		
		return hasNextInstance;
	}
	
	/**
	 * reset the instance cursor to be pointing 
	 * to the first instance (actually its to the 'previous' instance, 
	 * which will be needed when next will be called)
	 */
	public void resetInstanceCursor()
	{
		m_currInstanceIndex = -1;
	}
	
	/**
	 * update gets the CommandOutput of the current executed command
	 * @param commandOutput the command output
	 */
	public void update(CommandOutput commandOutput)
	{
		if (commandOutput != null)
		{
			Map<String, String> globalProperties = commandOutput.getGlobalProperties();
			if (globalProperties != null)
			{
				addGlobalProperties(globalProperties);
			}
			
			Map<String, String> currInstanceProperties = commandOutput.getCurrInstanceProperties();
			if (currInstanceProperties != null)
			{
				// With no instance selected, per-instance output is stored as global properties
				// instead, following the same override rules.
				if (!hasCurrentInstance())
				{
					updateGlobalProperties(currInstanceProperties, commandOutput.getOutputPropertiesMetaData());
				}
				else
				{
					Instance currInstance = getCurrInstance();
					updateInstanceProperties(currInstance, currInstanceProperties, commandOutput.getOutputPropertiesMetaData());
				}
			}
			
			Map<String, String>[] instancesProperties = commandOutput.getInstancesProperties();
			if (instancesProperties != null)
			{
				updateInstancesProperties(instancesProperties, commandOutput.getOutputPropertiesMetaData());
			}
			
			// Instances are added last, so properties from this same output are applied to the
			// instances known before it, not to the new ones.
			Map<String, List<Instance>> detectedInstances = commandOutput.getInstances();
			
			if (detectedInstances != null)
			{
				addInstances(detectedInstances);
			}
			
		}
	}
	
	private void updateGlobalProperties(Map<String, String> properties,
										OutputPropertiesMetaData outputPropertiesMetaData)
	{
		Iterator<Map.Entry<String, String>> propertiesIterator = properties.entrySet().iterator();
		while (propertiesIterator.hasNext())
		{
			Map.Entry<String, String> currEntry = propertiesIterator.next();
			String currPropertyName = currEntry.getKey();
			String currPropertyValue = currEntry.getValue();
			OutputPropertyMetaData currOutputPropertyMetaData = outputPropertiesMetaData.getMetaData(currPropertyName);
			boolean currOverrideExisting = currOutputPropertyMetaData.getOverrideExistingProperty();
			
			// A value only replaces an existing one when its metadata asks for an override.
			// Otherwise the first value written wins.
			if (currOverrideExisting || !m_globalProperties.containsKey(currPropertyName))
			{
				setGlobalProperty(currPropertyName, currPropertyValue);
			}
		}
	}
	
	private void updateInstanceProperties(Instance instance,
											Map<String, String> newInstanceProperties,
											OutputPropertiesMetaData outputPropertiesMetaData)
	{
		Iterator<Map.Entry<String, String>> newPropertiesIterator = newInstanceProperties.entrySet().iterator();
		while (newPropertiesIterator.hasNext())
		{
			Map.Entry<String, String> currEntry = newPropertiesIterator.next();
			String currPropertyName = currEntry.getKey();
			String currPropertyValue = currEntry.getValue();
			OutputPropertyMetaData currOutputPropertyMetaData = outputPropertiesMetaData.getMetaData(currPropertyName);
			boolean currOverrideExisting = currOutputPropertyMetaData.getOverrideExistingProperty();
			
			if (currOverrideExisting || !instance.hasProperty(currPropertyName))
			{
				instance.setProperty(currPropertyName, currPropertyValue);
			}
		}
	}
	
	private void updateInstancesProperties(Map<String, String>[] instancesProperties,
											OutputPropertiesMetaData outputPropertiesMetaData)
	{
		Instance[] targetHostInstances = getTargetHostInstances();
		
		/*
		 * TODO: check for i to be within our instances size, and in case
		 * where they're unequal make sure we wont get an exception and
		 * also log something
		 */
		for (int i=0; i<instancesProperties.length && i<targetHostInstances.length; i++)
		{
			// Output entry i is applied to instance i of the target host. Entries beyond the
			// number of instances are ignored.
			Instance currInstance = targetHostInstances[i];
			Map<String, String> currInstanceNewProperties = instancesProperties[i];
			updateInstanceProperties(currInstance, currInstanceNewProperties, outputPropertiesMetaData);
		}
	}
	
	private void addInstances(Map<String, List<Instance>> instances)
	{
		Iterator<Map.Entry<String, List<Instance>>> instancesIterator = instances.entrySet().iterator();
		while (instancesIterator.hasNext())
		{
			Map.Entry<String, List<Instance>> currEntry = instancesIterator.next();
			String currHostName = currEntry.getKey();
			List<Instance> currInstances = currEntry.getValue();
			
			Instance[] currExistingInstances = m_serversInstances.get(currHostName);
			if (currExistingInstances == null)
			{
				currExistingInstances = new Instance[0];
			}

			int numOfNewInstances = currInstances.size();
			// New instances are appended after the existing ones. For example, 2 existing and 3
			// new give a 5-slot array in which the new ones sit at indexes 2 to 4, so earlier
			// indexes keep their meaning.
			int numOfMergedInstances = numOfNewInstances + currExistingInstances.length;
			Instance[] currMergedInstances = new Instance[numOfMergedInstances];
			System.arraycopy(currExistingInstances, 0, currMergedInstances, 0, currExistingInstances.length);
				
			for (int i=0; i<numOfNewInstances; i++)
			{
				Instance currNewInstance = currInstances.get(i);
				// Each new instance is tagged with the product name in effect at the moment it is
				// added.
				setInstanceProductName(currNewInstance);
				currMergedInstances[currExistingInstances.length + i] = currNewInstance;
			}
			
			m_serversInstances.put(currHostName, currMergedInstances);
			
		}
	}
	
	private void setInstanceProductName(Instance instance)
	{
		/*
		 * PRODUCT_NAME property specifies the product to associate the instance
		 * with.
		 */
		instance.setProperty(Flow.PRODUCT_NAME, m_currProductName);
	}
	
	private String getGlobalProperty(String propertyName)
	{
		String propertyValue = m_globalProperties.get(propertyName);
		
		return propertyValue;
	}
	
	private String getCurrInstanceProperty(String propertyName)
	{
		Instance currInstance = getCurrInstance();
		String propertyValue = currInstance.getProperty(propertyName);
		
		return propertyValue;
	}
	
	private void setGlobalProperty(String propertyName, String value)
	{		
		//We remove the product name from the global props (we dont want to pass it on)
		//And we'll only use it to attach it to any instances that may have been found.
		if (propertyName.equals(Flow.PRODUCT_NAME))
		{
			m_currProductName = value;
		} else {
			m_globalProperties.put(propertyName, value);
		}
	}
	
	private void addGlobalProperties(Map<String, String> globalProperties)
	{
		String productName = globalProperties.get(Flow.PRODUCT_NAME);
		if (productName != null) {
			// This removes the key from the caller's map, so the product name is kept out of the
			// global properties.
			globalProperties.remove(Flow.PRODUCT_NAME);
			m_currProductName = productName;
		}
		m_globalProperties.putAll(globalProperties);
	}
	
	private void removeGlobalProperties(String[] globalProperties)
	{
		for (int i=0; i<globalProperties.length; i++)
		{
			m_globalProperties.remove(globalProperties[i]);
		}
	}
	
	/**
	 * adds the detected instances and a server holding the global
	 * properties to the detector response
	 * 
	 * @param detectorResponse the detector response object which will
	 * 							get the results
	 */
	public void updateDetectorResponse(DetectorResponse detectorResponse)
	{
		if (m_serversInstances.size() > 0)
		{
			InstancesAggregator instancesAggregator = new InstancesAggregator(m_instancesPrimaryKeys);
			
			// Instances are merged by the per-product primary keys before reporting. When no keys
			// were configured, a null map is passed.
			m_serversInstances = instancesAggregator.aggregateInstances(m_serversInstances);
			
			Iterator<Instance[]> instancesIterator = m_serversInstances.values().iterator();
			while (instancesIterator.hasNext())
			{
				Instance[] currServerInstances = instancesIterator.next();
				for (int i=0; i<currServerInstances.length; i++)
				{
					Instance currInstance = currServerInstances[i];
					removeInstanceTempProperties(currInstance);
					detectorResponse.addInstance(currInstance);
				}
			}
		}
		
		// This must run before the emptiness check, so a map that held only temporary properties
		// produces no server.
		removeGlobalTempProperties();
		
		if (!m_globalProperties.isEmpty())
		{
			// One server per run, carrying every remaining global property.
			Server server = new Server(m_targetHostName, TopologyEntity.DiscoveryStatus.FULL);
			Iterator<Map.Entry<String, String>> globalPropertiesIterator = m_globalProperties.entrySet().iterator();
			while (globalPropertiesIterator.hasNext())
			{
				Map.Entry<String, String> currPropertyEntry = globalPropertiesIterator.next();
				server.setServerProperty(currPropertyEntry.getKey(), currPropertyEntry.getValue());
			}
			
			detectorResponse.addServer(server);
		}
		
	}

	/**
	 * @param instancesPrimaryKeys the primary key for the different types of 
	 * 								instance
	 */
	public void setInstancesPrimaryKeys(Map<String, String[]> instancesPrimaryKeys)
	{
		// An empty map is stored as null, so the aggregator sees exactly one state meaning "no
		// keys".
		if (instancesPrimaryKeys.size() > 0)
		{
			m_instancesPrimaryKeys = instancesPrimaryKeys;
		}
		else
		{
			m_instancesPrimaryKeys = null;
		}
	}
	
	private void removeInstanceTempProperties(Instance instance)
	{
		// The loop iterates over a copy because removeProperty changes the instance's own property
		// collection during the loop.
		Iterator<Property> iter = new HashSet<Property>(instance.getAdProperties()).iterator();
		while (iter.hasNext())
		{
			Property property  = iter.next();
			if (property.getName().startsWith(TEMP_PROPERTY_PREFIX))
			{
				instance.removeProperty(property);
			}
		}
	}
	
	private void removeGlobalTempProperties()
	{
		Iterator<String> propertyNamesIterator = m_globalProperties.keySet().iterator();
		while (propertyNamesIterator.hasNext())
		{
			String currPropertyName = propertyNamesIterator.next();
			if (currPropertyName.startsWith(TEMP_PROPERTY_PREFIX))
			{
				// Removal goes through the iterator to avoid ConcurrentModificationException.
				propertyNamesIterator.remove();
			}
		}
	}
	
	/**
	 * The names are removed from the current instance when one is selected, and from the global
	 * map otherwise.
	 */
	public void removeLocalProperties(String[] localProperties)
	{
		if (hasCurrentInstance())
		{
			Instance currInstance = getCurrInstance();
			
			for (int i=0; i<localProperties.length; i++)
			{
				currInstance.removePropertyByName(localProperties[i]);
			}
		}
		else
		{
			removeGlobalProperties(localProperties);
		}
	}
	
	private Instance getCurrInstance()
	{
		// An index of -1 means no instance is selected. Property reads that need an instance fail
		// here with NO_CURRENT_INSTANCE.
		if (m_currInstanceIndex == -1)
		{
			throw new GenericDetectorRuntimeException(GenericDetectorRuntimeException.NO_CURRENT_INSTANCE, 
													"No current instance");
		}
		
		/*
		 * the index of this instance on all the available instances
		 */
		Instance[] targetHostInstances = getTargetHostInstances();
		Instance currInstance = targetHostInstances[m_currInstanceIndex];
		
		return currInstance;
	}
	
	private boolean hasCurrentInstance()
	{
		boolean hasCurrInstance = (m_currInstanceIndex != -1);
		
		return hasCurrInstance;
	}
	
	public int getCurrInstanceIndex()
	{
		return m_currInstanceIndex;
	}

}
