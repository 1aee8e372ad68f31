package com.sydalia.javaperf.ui.services;

import com.sydalia.javaperf.bootstrap.BootstrapProperties;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;
import com.sydalia.javaperf.ui.services.conf.Localization;
import com.sydalia.javaperf.ui.services.conf.MetricPlugins;
import com.sydalia.javaperf.ui.services.conf.Property;
import com.sydalia.javaperf.ui.services.localization.PropertiesManager;

import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * This class maintains a list of registered MetricsFactory implementations.
 * MetricsFactory implementations described in the metric descriptor files are
 * discovered in the Manager's constructor and lazily loaded on first use.
 */
public class MetricsFactoryManager implements XMLable
{
   /**
    * These constants are lookup keys rather than factory names. Each names a key whose value is
    * the actual factory name to pass to getMetricFactory.
    */
   public static final String JVM_LIST_METRIC_FACTORY = "jvm_list_factory_name";
   public static final String EXCEPTION_SEEKER_METRIC_FACTORY = "exception_seeker_factory_name";
   public static final String MEMORY_METRIC_FACTORY = "memory_factory_name";
   public static final String OLD_MEMORY_METRIC_FACTORY = "old_memory_factory_name";
   public static final String PORTAL_SERVER_METRIC_FACTORY = "portal_server_factory_name";
   public static final String APPSAVER_METRIC_FACTORY = "appsaver_factory_name";
   public static final String LEAKSEEKER_METRIC_FACTORY = "leakseeker_factory_name";
   public static final String LOCKSEEKER_METRIC_FACTORY = "lockseeker_factory_name";

	/**
	 * This path is appended directly to the indepth.j2ee.home bootstrap property, so that property
	 * must not end with a separator.
	 */
	private static final String METRICS_DESCRIPTOR_RELATIVE_PATH = "/config/ui_metrics";
	private static Trace trace = Trace.getInstance(MetricsFactoryManager.class);
	/**
	 * This is created eagerly when the class loads, so every descriptor file is scanned and parsed
	 * on first access to the class, before getInstance returns.
	 */
	private static MetricsFactoryManager instance = new MetricsFactoryManager();
	private ArrayList metricFactories;
	private HashMap metricFactoriesMap;
	/**
	 * This maps trimmed factory names to their parsed descriptor entries for factories not yet
	 * built. An entry is removed only after a successful instantiation, so a factory that fails
	 * stays here and is retried on each later lookup.
	 */
	private HashMap metricLazyLoadInfoMap;


	private MetricsFactoryManager()
	{
		metricFactories     = new ArrayList();
		metricFactoriesMap  = new HashMap();
		metricLazyLoadInfoMap = new HashMap();
		
		//Scan the UI services directory for metric descriptors and load 
		//the descriptors.
		List metricServiceDescriptors = getMetricServiceDescriptorFiles();
		// A null list means the directory is missing, unreadable or holds no .xml files. The
		// manager then starts with no factories at all.
		if (metricServiceDescriptors != null)
		{
			Iterator iter = metricServiceDescriptors.iterator();
			while (iter.hasNext())
			{
				File descriptorFile = (File)iter.next();
				loadMetricDescriptorFile(descriptorFile);
			}
		}
	}

	/**
	 * Getter method for the singleton instance of MetricsFactoryManager.
	 *
	 * @return MetricsFactoryManager The singleton instance.
	 */
	public static MetricsFactoryManager getInstance()
	{
		return instance;
	}


	/**
	 * This method is used by dashboards to populate list of all initialized
	 * or available metric factories.
	 *
	 * @return A List representing all the available MetricFactory instances.
	 */
	public List getAllMetricFactories(User u)
	{
		//Loop through all the unloaded factories and load them so that the
		//returned list contains every initialized MetricsFactory.
		finishLoadingAllMetricFactories();  
		// This returns the live internal list, not a copy, so callers see later registrations and
		// must not modify it.
		return metricFactories;
	}


	/**
	 * This method lazy loads all of the yet-to-be-loaded metric factories.
	 */
	private void finishLoadingAllMetricFactories()
	{
		// This check runs outside the lock, which only skips work when nothing is pending. The
		// authoritative reads of the map happen inside the synchronized block.
		if ((metricLazyLoadInfoMap != null) && (!metricLazyLoadInfoMap.isEmpty()))
		{
			// The keys are copied first because lazyLoadMetricsFactory removes entries from the
			// map. Removing them while iterating the key set directly would throw
			// ConcurrentModificationException.
			ArrayList factoriesToLoad = new ArrayList();
			synchronized (metricLazyLoadInfoMap)
			{
				Iterator iter = metricLazyLoadInfoMap.keySet().iterator();
				while (iter.hasNext())
				{
               try
               {
                  factoriesToLoad.add((String)iter.next());
               }
               catch (Exception unexpected)
               {
                  trace.log(TraceLevel.ERROR, "Unexpected Exception recording list of MetricsFactories to initialize", unexpected);
               }
				}

				iter = factoriesToLoad.iterator();
				while (iter.hasNext())
				{
					String name = null;
					try
					{
						name = (String)iter.next();
						com.sydalia.javaperf.ui.services.conf.Metric metric = (com.sydalia.javaperf.ui.services.conf.Metric)
							metricLazyLoadInfoMap.get(name);
						if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
						{
							trace.log(TraceLevel.DEBUG, "finishLoadingAllMetricFactories() loading: " +
							   name);
						}
						// A failure here is logged and the loop moves on, so one bad factory does
						// not stop the rest from loading.
						lazyLoadMetricsFactory(name, metric);
					}
					catch (Exception failed)
					{
						trace.log(TraceLevel.ERROR, "Unexpected failure loading/initializing " +
							"MetricsFactory " + name, failed);
					}
				}
			}
		}
	}


	/**
	 * This method loads the specified MetricsFactory and adds it to the index maps.
	 * This method is only a SUCCESS if it finds and invalidates an appropriate
	 * Metric in metricLazyLoadInfoMap by removing it -- DO NOT just call this 
	 * method without verifying the metric is found in metricLazyLoadInfoMap.
	 *
	 * @param name A String representing the indexing name for the MetricFactory.
	 * @param metric A Metric object from which the factory can be initialized.
	 */
	private MetricsFactory lazyLoadMetricsFactory(String name, com.sydalia.javaperf.ui.services.conf.Metric metric)
	{
		MetricsFactory factory = null;

		if ((name != null) && (metric != null)) 
		{
			// This is the same lock that getMetricFactory holds. Java monitors are reentrant, so
			// calling this method from inside that block does not deadlock.
			synchronized (metricLazyLoadInfoMap)
			{
				// If another thread already built this factory while this one waited for the lock,
				// the existing instance is returned and no second one is constructed.
				factory = (MetricsFactory) metricFactoriesMap.get(name);
				if (factory == null)
				{
					//Another thread may have been waiting on this MetricFactory so we
					//only initialize if the item is not in the metricFactoriesMap.
					trace.log(TraceLevel.VERBOSE, "lazyLoadMetricsFactory(" + name + ")...");
					factory = instantiateMetricsFactory(metric);
					
					if (factory != null)
					{
						//Only after a MetricFactory has been successfully loaded do we invalidate
						//(in the case of MetricFactoryManager, this means remove it from the
						//metricLazyLoadInfoMap) the Metric in the metricLazyLoadInfoMap.
						trace.log(TraceLevel.VERBOSE, "MetricsFactory " + name + " successfully initialized; " +
							"removing from metricLazyLoadInfoMap");
						// This removal happens only on success. After a null result the entry
						// stays in the map, so the next request will try to load it again.
						metricLazyLoadInfoMap.remove(name);
					}
               else
               {
                  trace.log(TraceLevel.WARNING, "instantiateMetricsFactory(" + name + 
                     ") returned null; unable to load MetricsFactory");
               }
				}
			}
		}
		else
		{
			trace.log(TraceLevel.DEBUG, "Cannot lazyLoadMetricsFactory(" + name + ", " + 
				metric + "); skipping");
		}

		return factory;
	}


   /**
    * Getter method for the MetricFactory with the associated name.
    *
    * @param name A String representing the name of the MetricFactory to be 
    *  retrieved.
    * @return MetricFactory The specified metric factory.
    */
	public MetricsFactory getMetricFactory(String name, User u)
	{
		// This first read happens outside the lock, so an already loaded factory is returned
		// without waiting on the lock. metricFactoriesMap is a plain HashMap, so this read is not
		// synchronized with writers.
		MetricsFactory result = (MetricsFactory)metricFactoriesMap.get(name);
		if (result == null)
		{
			//The specific MetricFactory may not yet be initialized -- see
			//if it exists in the metricLazyLoadInfoMap.
			synchronized (metricLazyLoadInfoMap)
			{
                //Check the metricFactoriesMap map a second time because this
                //method could be invoked by multiple threads trying to access
                //the same initialized MetricFactory.
				result = (MetricsFactory)metricFactoriesMap.get(name);
				if (result == null)
				{
					//we didn't find a factory in the map so we need to look for one in
					//the metricLazyLoadInfoMap Map and attempt to return it.
					trace.log(TraceLevel.VERBOSE, "Lazy initializing MetricsFactory " +	name + "...");
					// A name that is absent from both maps was never described in any descriptor
					// file and was never registered, so the method returns null.
					com.sydalia.javaperf.ui.services.conf.Metric metric = (com.sydalia.javaperf.ui.services.conf.Metric)metricLazyLoadInfoMap.get(name);
					if (metric != null)
					{
						result = lazyLoadMetricsFactory(name, metric);
					}
					else
					{
						trace.log(TraceLevel.WARNING, "MetricsFactory " +	name + " not found; " +
							"returning null");
					}
				}
			}
		}
		else
		{
			if (trace.isTraceLevelEnabled(TraceLevel.VERBOSE))
			{
				trace.log(TraceLevel.VERBOSE, 
				   "getMetricFactory(" + name + ") didn't have to lazy load...");
			}
		}
		
		if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
		{
			if (result == null)
			{
				trace.log(TraceLevel.DEBUG, "getMetricFactory(" + name + ") returning null...");
			}
			else
			{
				trace.log(TraceLevel.DEBUG, "getMetricFactory(" + name + ") returning: " + result);
			}
		}

		return result;
	}


   /**
    * This method can be used to register an in-process MetricsFactory with the
    * MetricsFactoryManager.  External descriptors files should be used to configure
    * external MetricsFactory implementations.
    *
    * @param factory The MetricsFactory to register.
    */
	public void registerMetricsFactory(MetricsFactory factory)
	{
		if (factory != null)
		{
			// Duplicates are found with the factory's equals method. A different instance with the
			// same name is still added to the list and replaces the earlier one in the map,
			// leaving both instances in the list.
			if (!metricFactories.contains(factory))
			{
				trace.log(TraceLevel.INFO, "Registered " +
					factory.getClass() + " as MetricsFactory " +
					"'" + factory.getName() + "'");
				metricFactories.add(factory);
				metricFactoriesMap.put(factory.getName(), factory);
				trace.log(TraceLevel.DEBUG, "Indexed MetricsFactory " +
					factory.getClass() + " by name '" +
					factory.getName() + "'");
			}
		}
	}


	/**
	 * Helper method to load a MetricPlugins XML file from disk. 
	 *
	 * @param file The file to load.
	 */
	private void loadMetricDescriptorFile(File file)
	{
		trace.log(TraceLevel.VERBOSE, "Loading metric descriptor file " + file);
		FileReader reader = null;
		try
		{
			// FileReader decodes with the platform default charset, not any encoding declared
			// inside the XML file.
			reader = new FileReader(file);
			MetricPlugins plugins = MetricPlugins.unmarshal(reader);
			addMetricFactoriesToManager(plugins);
		}
		catch (Throwable unexpected)
		{
			trace.log(TraceLevel.ERROR, "Unable to load UI metrics descriptor " +
				file + "; ignoring file", unexpected);
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (Throwable unexpected)
				{
					trace.log(TraceLevel.WARNING, "Unable to close FileReader for " +
						"file " + file, unexpected);
				}
			}
		}
	}



	/**
	 * This method records the Metric objects represented by the given 
	 * MetricPlugins object so that their MetricsFactory objects can be lazily loaded.
	 *
	 * @param plugins The com.sydalia.javaperf.ui.services.conf.MetricPlugins object representing the 
	 *   set of available metric factories.
	 */
	private void addMetricFactoriesToManager(MetricPlugins plugins)
	{
		Enumeration enumer = plugins.enumerateMetric();
		if (enumer != null)
		{
			while (enumer.hasMoreElements())
			{
				com.sydalia.javaperf.ui.services.conf.Metric metric = 
					(com.sydalia.javaperf.ui.services.conf.Metric)enumer.nextElement();
				if (metric != null)
				{
					//rather than lazy load these immediately lets just stuff them
					//into metricLazyLoadInfoMap  and worry about initializing
					//them when their first used (this saves us from catching some exceptions
					//and and prevents us from initializing something someone may
					//not need).
					metricLazyLoadInfoMap.put(metric.getName().trim(), metric);
				}
			}
		}
	}


	/**
	 * This method actually constructs the desired MetricsFactory based upon
	 * the Metric and then registers it with this manager.
	 *
	 * @param metric The com.sydalia.javaperf.ui.services.conf.Metric ojbect representing the metric factory
	 *   found in the configuration file.
	 */
	private MetricsFactory instantiateMetricsFactory(com.sydalia.javaperf.ui.services.conf.Metric metric)
	{
		MetricsFactory result = null;
		PropertiesManager propertiesManager = PropertiesManager.getInstance();
		String implClassName = metric.getImpl().trim();
		String metricName = metric.getName().trim();
		
		trace.log(TraceLevel.VERBOSE, "Trying to load UI metric factory " + metricName + 
			" (" + implClassName + ")");

		try
		{
			// The implementation class must be public and have a public no-argument constructor.
			// Any failure here falls to the outer catch block, which leaves the result null.
			result = (MetricsFactory)Class.forName(implClassName).newInstance();
			result.setName(metricName);
			result.setDescription(metric.getDescription().trim());
			

			trace.log(TraceLevel.VERBOSE, "Loading custom properties for factory " +
				metricName + " (" + implClassName + ")");
			Enumeration propertiesEnum = metric.enumerateProperty();
			while (propertiesEnum.hasMoreElements())
			{
				Property property = (Property)propertiesEnum.nextElement();
				String name = property.getName().trim();
				String value = property.getValue().trim();
				trace.log(TraceLevel.VERBOSE, "Adding property " + 
					name + "=" + value);
				// Properties are added before init() so that init() can read them and throw
				// InvalidConfigurationException when a required one is missing.
				result.addProperty(name, value);
			}
			
			boolean factoryRegistered = false;
			try
			{
				//Before we go about registering the MetricsFactory
				//and adding localization properties (see below) we
				//should ensure that the init() method succeeds...
				//if it doesn't we will not register the factory or
				//add properties for its mapped name.
				result.init();  
				registerMetricsFactory(result);
				factoryRegistered = true;
				trace.log(TraceLevel.INFO, "Registered MetricFactory " + metricName + 
					" (" + implClassName + ") with Manager");
			}
			catch (Exception failed)
			{
            //make a point to reset result to null if this method fails.
				result = null;
				trace.log(TraceLevel.SYSTEM, "Failed to initialize/register " + 
					metricName + " (" + implClassName + ")", failed);
			}
			


			if (factoryRegistered)
			{
				trace.log(TraceLevel.VERBOSE, "Loading localization properties for factory " +
					metricName + " (" + implClassName + ")");
				Enumeration localizationEnum = metric.enumerateLocalization();
				while (localizationEnum.hasMoreElements())
				{
					Localization localization = (Localization)localizationEnum.nextElement();
					String languageCode = localization.getLanguage();
					String propertiesFileName = localization.getProperties().trim();
					trace.log(TraceLevel.VERBOSE, "Adding localization " + propertiesFileName + 
						" for language " + languageCode);
					try
					{
						// If one language file fails to load, that is logged and the remaining
						// languages are still loaded. The factory stays registered either way.
						propertiesManager.addProperties(languageCode, propertiesFileName);
					}
					catch (IOException exception)
					{
						trace.log(TraceLevel.ERROR, "Failed to load properties: " + 
							propertiesFileName + " for language " + languageCode, exception);
					}
				}
			}
		}
		catch (Exception failedToLoadPlugin)
		{
			trace.log(TraceLevel.ERROR, "Failed to load UI metric " + metricName + " (" + 
				implClassName + ")", failedToLoadPlugin);
		}
		
		return result;
	}



	/**
	 * This method is responsible for scanning the metric descriptor directory
	 * and returning a List of File references representing the metric
	 * descriptor files.
	 *
	 * @return List A List of File refs in the metric descriptor directory.
	 */
	private List getMetricServiceDescriptorFiles()
	{
		File metricsDescriptorDirectory = new File(
			BootstrapProperties.getInstance().getProperty("indepth.j2ee.home") + 
			METRICS_DESCRIPTOR_RELATIVE_PATH);
		trace.log(TraceLevel.DIAGNOSTIC, "Scanning " + metricsDescriptorDirectory +
			" for metric descriptors");
		// listFiles returns null when the directory does not exist or cannot be read. That case,
		// like finding no matching files, leads to the null return below.
		File[] files = metricsDescriptorDirectory.listFiles(new MetricFilenameFilter());
		if (files != null && files.length > 0)
		{
			return Arrays.asList(files);
		}
		return null;
	}



	/**
	 * This FilenameFilter only accepts metric descriptor files (*.xml).
	 */
	class MetricFilenameFilter implements FilenameFilter
	{
		public boolean accept(File dir, String name)
		{
			// The match is case-sensitive, so a file ending in .XML is ignored.
			boolean result = name != null && name.endsWith(".xml");
			if (result) trace.log(TraceLevel.VERBOSE, "Found metrics descriptor: " + name);
			else trace.log(TraceLevel.DIAGNOSTIC, "Ignoring non-XML file in metrics descriptor " +
				"directory: " + name);
			return result;
		}
	}



	/**
     * Returns an XML Element representing the available Metric Factories.
     * @return An org.jdom.Element object representing the XML for the 
     *   metric factories.
     */
	public Element toXml()
	{
		Element result = new Element("available-factories");
		// Building the XML forces every pending factory to load first, so calling this method can
		// run their init() methods.
		List factories = getAllMetricFactories(null);

      if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
      {
         if (factories == null)
         {
            trace.log(TraceLevel.DEBUG, "getAllMetricFactories() returned null...");
         }
         else
         {
            trace.log(TraceLevel.DEBUG, "getAllMetricFactories() returned list of size: " + 
               factories.size());
         }
      }


		if (factories != null)
		{
			Iterator iter = new ArrayList(factories).iterator();
			while (iter.hasNext())
			{
            try
            {
               MetricsFactory factory = (MetricsFactory)iter.next();
               if (trace.isTraceLevelEnabled(TraceLevel.DEBUG))
               {
                  trace.log(TraceLevel.DEBUG, "Calling toXml() on factory: " + factory.getName());
               }
               // Each factory is handled in its own try block, so one factory whose XML output
               // fails is left out without dropping the others.
               result.addContent(factory.toXml());
            }
            catch (Throwable unexpected)
            {
               trace.log(TraceLevel.ERROR, "Unexpected exception returning MetricsFactory.toXml()", unexpected);
            }
			}
		}

		return result;
	}


}
