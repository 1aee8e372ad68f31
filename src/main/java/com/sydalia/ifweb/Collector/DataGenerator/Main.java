/*
 * Entry point that starts one DataGenerator thread per selected configured instance. main sets
 * logger definitions and then calls createDataGenerators, which prepares the shared configuration
 * manager, loads data-generator-conf.xml into one Config object, and walks the known instance IDs.
 * Every started generator receives that same Config object. Any exception during startup is
 * printed and ends main.
 */
package com.sydalia.ifweb.Collector.DataGenerator;

import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.ConfigurationManager.InstancesLoadCriteria;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.ifweb.Collector.Constants;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebConfigurationManagerFactory;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstancesManagerFactory;

import java.util.Iterator;

//-----------------------------------------------------------------------------------------------------------------------------
public class Main
{
	//-------------------------------------------------------------------------------------------------------------------------
	public static void main(String[] args)
	{
		try
		{
			AppLogger.setLoggerDefinitions("WW", "WWNCL", "ww", true, 
				false, false, null, E2EUtils.getPackageName(Main.class) + ".all");


			createDataGenerators();				
		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	//-------------------------------------------------------------------------------------------------------------------------
	private static void createDataGenerators() throws Exception
	{	
		Config dgConf = new Config();
		int nCountInstances = 0;
		
		// The criteria name only the local server, and setStartupProperties is called with them
		// before getConfManagerInstance fetches the manager whose instances are iterated below.
		InstancesLoadCriteria instancesLoadCriteria = new InstancesLoadCriteria(BasicConfigurationManager.getLocalServerName(), null, null, null, null);
		
		BasicConfigurationManager.setStartupProperties(new WebInstancesManagerFactory(), new WebConfigurationManagerFactory(), 
			instancesLoadCriteria, Constants.I4W_BACKUP_DIR, null);
		
		BasicConfigurationManager confManager = BasicConfigurationManager.getConfManagerInstance();
		
		// The path is relative, so the file is looked up in the working directory. A missing or
		// malformed file throws here, before any thread starts.
		dgConf.init("data-generator-conf.xml");

		// go through all instances and create data generator:
		Iterator iter = confManager.instances().getInstancesIDs().iterator();
		
		// The loop stops at the first of two limits: running out of instance IDs, or starting
		// NumberOfInstances generators. A missing NumberOfInstances reads as 0, so nothing is
		// started.
		while (iter.hasNext() && nCountInstances < dgConf.getNumberOfInstances())
		{
			long instanceID = (Long)iter.next();
			
			// For example, with InstanceID 0, NumberOfInstances 2 and IDs 5, 7, 9, generators
			// start for 5 and 7. With InstanceID 7, only 7 starts, and the loop ends once the IDs
			// run out.
			if (dgConf.getInstanceID() == 0 || dgConf.getInstanceID() == instanceID)
			{
				DataGenerator dg = new DataGenerator();
				dg.init(instanceID, dgConf);
				
				// Each generator runs on its own thread, and main does not wait for them.
				Thread t = new Thread(dg);
				t.start();
				nCountInstances++;
			}
		}
	}
}
