package com.sydalia.pulse.pulsepoint.sampler;

import com.sydalia.pulse.pulseInfra.ivp.IVPMessage;
import com.sydalia.pulse.pulsepoint.RBDException;
import com.sydalia.pulse.pulsepoint.Util;
import com.sydalia.pulse.pulsepoint.reporter.ReporterServices;
import com.sydalia.pulse.pulsepoint.sampler.adt.ADTManager;
import com.sydalia.pulse.pulsepoint.sampler.adt.ADTServices;
import com.sydalia.pulse.pulsepoint.sampler.pdt.PDTConfig;
import com.sydalia.pulse.pulsepoint.sampler.pdt.PDTManager;
import com.sydalia.pulse.pulsepoint.sampler.pdt.PDTServices;
import com.sydalia.pulse.pulsepoint.sampler.productsControl.IllegalProductOperationException;
import com.sydalia.pulse.pulsepoint.sampler.productsControl.ProductConfig;
import com.sydalia.pulse.pulsepoint.sampler.productsControl.ProductsControlManager;
import com.sydalia.pulse.pulsepoint.sampler.productsControl.ProductsControlServices;
import com.sydalia.shared.multiThreads.mts.IllegalMTSOperationException;
import com.sydalia.shared.multiThreads.mts.MTSManager;
import com.sydalia.shared.multiThreads.mts.MTSServices;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

import java.util.ArrayList;

import org.jdom.Element;

/**
 * Main class - implementing the sampler module services offered to the reporter module
 *
 * Services not passed to the constructor (MTS, PC, ADT, PDT, IC) are created with their default implementations.
 */

public class SamplerManager implements SamplerServices
{
  /*** Run modes for JUNIT reference ***/
  public static final int LIVE_MODE = 1;     // The default and normal run mode. Will cause live data sampling (if they exist)
  /**
   * In this mode the indicator operations only sleep and report success, touching no nodes or MTS.
   */
  public static final int JUNIT_MODE = 2;     // JUNIT mode will cause the sampling methods to simulate only a deley of the sampling process


  /**
   * Sets the run mode used (see run modes above) <p>
   * Default mode will be value LIVE_MODE
   */
  public static int runMode = LIVE_MODE;        // The default and normal run mode. Will cause live data sampling

  /**
   * Zero means the simulated operations return at once.
   */
  public static long JUnitSleepTime = 0;       // Only used in JUNIT mode. Sets the time in ms to sleep to simulate a delay in the sampling


	private static LogServices rLogger = LogWizard.getLogger("com.sydalia.alerts.informpoint.sampler", "PU", "PUPNT", true);

  // Services required by the Sampler Module
  ProductsControlServices productsControlManager;
  MTSServices mts;

  Nodes nodes; // Node service - the structure behind all sampling services
  /**
   * These three are static, so constructing another SamplerManager replaces them for every
   * instance and for Indicator.
   */
  private static ADTServices adtManager;
  private static PDTServices pdtManager;
  private static ICServices icManager;

  public SamplerManager(ReporterServices reporter, MTSServices mtsServices, ProductsControlServices pcServices,
                        ADTServices adtServices, PDTServices pdtServices, ICServices icServices)
  {

	  // Each null service is replaced by a default; the MTS is built first because the default
	  // products control manager needs it.
	  if(null == mtsServices)
	  {
		  int threadPoolSize = Util.getMTSRegParam();
		  
      mts = new MTSManager(threadPoolSize);
	  }
	  else
	  {
		  mts = mtsServices;
	  }

	  if(null == pcServices)
	  {
		  productsControlManager = new ProductsControlManager(mts);
	  }
	  else
	  {
		  productsControlManager = pcServices;
	  }
	  
	  if(null == adtServices)
	  {
		  adtManager = new ADTManager();
	  }
	  else
	  {
		  adtManager = adtServices;
	  }
	  
	  if(null == pdtServices)
	  {
		  PDTConfig pdtConfig = Util.getPDTConfig();
		  
		  pdtManager = new PDTManager(pdtConfig);
	  }
	  else
	  {
		  pdtManager = pdtServices;
	  }

	  if(null == icServices)
	  {
		  // The default IC manager is built from the ADT and PDT managers chosen just above, so
		  // those must be set first.
		  icManager = new ICManager(adtManager, pdtManager);
	  }
	  else
	  {
		  icManager = icServices;
	  }
	  
    // registers the configured products with the products control manager
    ArrayList<ProductConfig> sc = Util.getProductsControlRegParam();

    for(ProductConfig pc : sc)
    {
      try
      {
        if(rLogger.finerActive())rLogger.finer("3520001: Adding a new ProductConfig with code -("+pc.getCode()+")");
        // A product that cannot be added is logged and skipped; construction continues with the
        // rest.
        productsControlManager.addProduct(pc);
      }
      catch(IllegalProductOperationException e)
      {
        rLogger.log(LogServices.CONFIG, "3520000", new Object[] {pc.getCode()}, e);
      }

    }

    // Indicator holds these as statics, so they must be set before any indicator samples.
    Indicator.setMTSManager(mts);
    Indicator.setProductsControlManager(productsControlManager);
    Indicator.setReporterManager(reporter);
    Indicator.setADTManager(adtManager);
    Indicator.setPDTManager(pdtManager);
    // Initialize nodes - though no nodes list has been set
    nodes = new Nodes();

    // The node list starts empty; nodes are filled in later by initSync.
    nodes.setICManager(icManager);
  }

  public SamplerManager(ReporterServices reporter)
  {
	  this(reporter, null, null, null, null, null);
  }

  /**
   * Terminates all sampling threads and shuts down the MTS
   * @return boolean value (true=shutdown successful)
   */
  public boolean shutdown()
  {
    if (true == rLogger.finerActive()) rLogger.finer("3520002: Sampler Manager has receieved a shutdown request");

    // Stop the sampling threads before shutting the pool down; the 500 ms pause gives them time to
    // react.
    mts.terminateAll(); // This will send a set of TERM interrupts to stop all thread sampling processes.
    // Short pause before shutting down the MTS
    try
    {
      Thread.sleep(500);
    }
    catch (InterruptedException e)
    {
      rLogger.log(LogServices.CONFIG, "3520003", e);
    }
    mts.shutdown();

    // Always reports success; interruption during the pause is only logged.
    return true;
  }

  // IMPLEMENTING NODE SERVICES INTERFACE
  /**
   * Removes an Indicator entry from the Sampler registration table.
   */
  public synchronized boolean deleteIndicator(String indicatorId)
  {
    if (runMode == JUNIT_MODE) // Simulates the process of locating the indicator to act upon by sleeping for JUnitSleepTime
    {
      try
      {
        Thread.sleep(JUnitSleepTime);
      }
      catch (InterruptedException e)
      {
        System.err.println("Unexpected interraption durring JUNIT sleep");
      }

      return true;
    }


    // The Nodes methods are static; 0 means success and any other status maps to false.
    int status = Nodes.deleteIndicator(indicatorId);

    if (status != 0)
      return false;
    else
      return true;
  }

  /**
   * Adds an Indicator entry to the Sampler registration table.
   */
  public synchronized boolean addIndicator(String nodeId, String indicatorId, Element xmlRequestElement)
  {
    if (runMode == JUNIT_MODE) // Simulates the process of locating the indicator to act upon by sleeping for JUnitSleepTime
    {
      // Now, simulate (by sleep) a sampling
      try
      {
        Thread.sleep(JUnitSleepTime);
      }
      catch (InterruptedException e)
      {
        System.err.println("Unexpected interraption durring JUNIT sleep");
      }

      return true;
    }

    int status = Nodes.addIndicator(nodeId, indicatorId, xmlRequestElement);

    if (status != 0)
      return false;
    else
      return true;
  }


  public synchronized boolean updateIndicatorSettings(String nodeId, String indicatorId, Element xmlRequestElement)
  {
    if (runMode == JUNIT_MODE) // Simulates the process of locating the indicator to act upon by sleeping for JUnitSleepTime
    {
      // Now, simulate (by sleep) a sampling
      try
      {
        Thread.sleep(JUnitSleepTime);

      }
      catch (InterruptedException e)
      {
        System.err.println("Unexpected interraption durring JUNIT sleep");
      }


      return true;
    }

    boolean errorCode = true;
    int returnCode = Nodes.updateIndicatorSettings(nodeId, indicatorId, xmlRequestElement);

    if (returnCode != 0)
    {
      errorCode = false;
    }

    return errorCode;
  }

/**
 * Requests the MTS to resample the given indicator of the given node.
 */
 	public synchronized boolean resampleIndicator(String nodeId, String indicatorId)
 	{
	  if (runMode == JUNIT_MODE) // Simulates the process of locating the indicator to act upon by sleeping for JUnitSleepTime
	  {
			// Now, simulate (by sleep) a sampling
			try
			{
				Thread.sleep(JUnitSleepTime);

			}
			catch (InterruptedException e)
			{
				System.err.println("Unexpected interraption durring JUNIT sleep");
			}

	  	return true;
    }
    // An MTS refusal is logged with indicator, node and key and reported as false.
    IndicatorKey key = new IndicatorKey(nodeId, indicatorId);

		try
		{
			mts.resample(key);
		}
		catch (IllegalMTSOperationException e)
		{
			rLogger.log(LogServices.WARNING, "3520004", new Object[] {indicatorId, nodeId, key}, e);
			return false;
		}

    return true;
  }

  public synchronized boolean resampleAsStartup()
  {
    if (runMode == JUNIT_MODE) // Simulates the process of locating the indicator to act upon by sleeping for JUnitSleepTime
    {
      // Now, simulate (by sleep) a sampling
      try
      {
        Thread.sleep(JUnitSleepTime);

      }
      catch (InterruptedException e)
      {
        System.err.println("Unexpected interraption durring JUNIT sleep");
      }


      return true;
    }

    boolean errorCode = true;
    int returnCode = Nodes.resampleAsStartup();

    if (returnCode != 0)
    {
      errorCode = false;

    }

    return errorCode;

  }

  /**
   * Not simulated in JUnit mode; errors propagate as RBDException.
   */
  public synchronized void resampleByDemand(NodeKey key, String indicatorId) throws RBDException
  {
  		Nodes.resampleByDemand(key,indicatorId);
  }

   public boolean initSync()
   {  	

  		// Not synchronized, unlike the indicator operations.
  		return nodes.syncNodesList();
   }


  /**
   * Notifies the PDT manager of a PDT update
   */
  public void notifyPDTUpdate()
  {
    pdtManager.notifyPDTUpdate();
  }

	public ArrayList<IVPMessage> generateIVPMessages()
  {
    // Messages are gathered in a fixed order: IC, PDT, ADT, then nodes.
    ArrayList<IVPMessage> retVal = new ArrayList<IVPMessage>();

    retVal.addAll(icManager.generateIVPMessages());

    retVal.addAll(pdtManager.generateIVPMessages());

    retVal.addAll(adtManager.generateIVPMessages());

    retVal.addAll(nodes.generateIVPMessages());

    return retVal;
  }
	
	public ArrayList<IVPMessage> generateSamplingIVPMessages()
	{
		ArrayList<IVPMessage> retVal = new ArrayList<IVPMessage>();
		
		retVal.addAll(nodes.generateMetricsSamplingFailureIVPMessages());
		
		return retVal;
	}
}
