/*
 * Holds the loader's commit interval and batch size, read once from the registry when the single
 * instance is first built, and falls back to 1000 and 100 when a value is absent or the request
 * fails. getInstance builds that instance lazily under a class lock, and the getters return static
 * fields shared by all callers.
 */
package com.sydalia.shared.loader;

import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;

import java.util.Properties;

/**
 *This class is implemented as a singleton . The main purpose of this class
 *is to hold the loader parameters read from the registry.
 * */


public class LoadParameters
{
	/**
	 * Read outside the lock in getInstance; volatile ensures a thread seeing true also sees the
	 * assigned instance.
	 */
	private static volatile boolean isSet = false;
	private static LoadParameters singleTon = null;

	private static int commitInterval=1000;
	private static int batchSize=100;
	// registry paths
  private static final String REGISTRY_COMMIT_INTERVAL = "registry/products/pw/loader/parameters/commit-interval";
  private static final String COMMIT_INTERVAL = "commit-interval"; 
  
  private static final String REGISTRY_BATCH_SIZE = "registry/products/pw/loader/parameters/batch-size";
  private static final String BATCH_SIZE = "batch-size";
  
  private LoadParameters()
	{
    try
    {
      // Gets 2 and 3 tag each key so each answer can be pulled out by the same id below.
      RegistryRequestBuilder rqb =  new RegistryRequestBuilder(1);
      rqb.addGet(2, REGISTRY_COMMIT_INTERVAL);
      rqb.addGet(3, REGISTRY_BATCH_SIZE);
      RegistryResponseHandler rh = rqb.sendRequestToFocal();
      Properties p = LoaderRegistryHelper.transformResponseToProerties(rh,2); 
      if (null != p.get(COMMIT_INTERVAL))
      {
        // A non-numeric value throws here, so the batch size is never read and both keep defaults.
        commitInterval = Integer.parseInt((String)p.get(COMMIT_INTERVAL));
      }
      p = LoaderRegistryHelper.transformResponseToProerties(rh,3);
      if (null != p.get(BATCH_SIZE))
      {
        batchSize = Integer.parseInt((String)p.get(BATCH_SIZE));
      }
    }
		catch (Exception rge)
		{
			// keep the default values
    }   
	}
	
	public static LoadParameters getInstance()
	{
		if ( isSet == false )
		{
			synchronized(LoadParameters.class)
			{
				// Rechecked under the lock so two threads passing the first check build only one
				// instance.
				if ( isSet == false )
				{
					singleTon = new LoadParameters();
					if ( null != singleTon )
					{
						isSet = true;	
					}
				}				
			}
		}
		return singleTon;
	}
	public int getInterval()
	{
		return commitInterval;
	}
	
	public int getBatchSize()
	{
		return batchSize;
	}
	

}
