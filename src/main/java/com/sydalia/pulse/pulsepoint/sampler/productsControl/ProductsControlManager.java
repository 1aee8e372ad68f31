/*
 * Keeps the registry of availability objects by product code and exposes it through
 * ProductsControlServices. addProduct builds the object matching the configured kind and registers
 * a thread group of the same name in MTS. isAvailable and sampleResult look up the code and
 * delegate, and they throw for unknown codes. The static runMode and JUnitSleepTime are read by
 * RegularProductAvailability and ResultCounter to add an artificial delay in JUnit mode.
 */
package com.sydalia.pulse.pulsepoint.sampler.productsControl;

import com.sydalia.pulse.pulsepoint.Util;
import com.sydalia.shared.multiThreads.mts.IllegalGroupOperationException;
import com.sydalia.shared.multiThreads.mts.MTSServices;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ProductsControlManager implements ProductsControlServices
{
	public static final int LIVE_MODE = 1;
	public static final int JUNIT_MODE = 2;
    
    /**
     * Synchronized wrapper: each single get, put or containsKey call is atomic.
     */
    private Map<String, ProductAvailability> products;
	private MTSServices mts;
	private KeepAliveService keepAlive;

	// Service mode - can be examined by JUnit tests.
	public static int runMode = LIVE_MODE;
	// The millisec that JUnit sleeps after the thread performed the query,
	// Sleep is performed when JUnit mode is on
	public static int JUnitSleepTime = 0;

	// Resource logger
	private static LogServices rlogger = LogWizard.getLogger("com.sydalia.alerts.informpoint.Sampler.ProductsControl",
															 "PU", 
															 "PUPNT", 
															 true);	
	public ProductsControlManager(MTSServices mtsParam)
	{
		// Uses a keep-alive sender that goes through Util.sendXMLTest.
		this(mtsParam, new UtilKeepAlive());
	}
    
    public ProductsControlManager(MTSServices mtsParam, KeepAliveService keepAliveParam)
    {
        if (rlogger.finerActive())
        {
            rlogger.finer("3523000: ProductsControl Manager constructor started...");
        }

        this.mts = mtsParam;
        this.keepAlive = keepAliveParam;
        this.products = Collections.synchronizedMap(new HashMap<String, ProductAvailability>());

		if (rlogger.finerActive())
        {
			rlogger.finer("3523001: ProductsControl module created");
        }
	}
    
	/**
	 * Rejects a code that is already registered. The entry is put in the map before the thread
	 * group is added, so when addGroup throws, the availability object stays registered and the
	 * MTS message is rethrown as IllegalProductOperationException.
	 */
	public void addProduct(ProductConfig productConfig)
	throws IllegalProductOperationException
	{
        String productCode = productConfig.getCode();

		if (products.containsKey(productCode))
		{
			throw new IllegalProductOperationException("Product with such a code already exists (" + productCode + ")");
		}

		// Building a REGULAR product already posts its initial IVP message at this point.
		ProductAvailability newProductAvailability = createInstance(productConfig.getAvailabilityKind(), productConfig);
		products.put(productCode, newProductAvailability);
		
		try
		{
			mts.addGroup(productCode, productConfig.getMaxThreadsAllowed());
		}
		catch (IllegalGroupOperationException e)
		{
			throw new IllegalProductOperationException(e.getMessage());
		}
	}

	/**
	 * Maps the validated kind (1 to 3) to its subclass, and only REGULAR receives the injected
	 * keep-alive sender. The null default is reached only for a kind outside that range.
	 */
	private ProductAvailability createInstance(int availabilityKind, ProductConfig product)
	{
		switch (availabilityKind)
		{
			case ProductConfig.AVAILABLE_KIND:
				if (rlogger.finerActive())
	            {
					rlogger.finer("3523002: New AVAILABLE product added:" + product.getCode());
	            }
				return new UnCheckableProductAvailability(product.getCode());
			case ProductConfig.TIMED_KIND:
				if (rlogger.finerActive())
	            {
					rlogger.finer("3523003: New TIMED product added:" + product.getCode() + "\n" +
								  "Keep Alive interval:"               + product.getKeepAliveInterval() + "\n" +
								  "Max fails allowed  :"               + product.getMaxFailsAllowed());
	            }
				return new TimedProductAvailability(product.getCode(), product.getKeepAliveInterval(), product.getMaxFailsAllowed());
			case ProductConfig.REGULAR_KIND:
				if (rlogger.finerActive())
	            {
					rlogger.finer("3523004: New REGULAR product added:" + product.getCode() + "\n" +
								  "Access Kind        :"                + ProductConfig.getAccessKindString(product.getAccessKind())  + "\n" +
								  "Keep Alive interval:"                + product.getKeepAliveInterval()  + "\n" +
								  "Max fails allowed  :"                + product.getMaxFailsAllowed()    + "\n" +
								  "KeepAlive API      :"                + product.getKeepAliveAPI()       + "\n" +
								  "Server name        :"                + product.getServerName()         + "\n" +
								  "Message code       :"                + product.getMessageCode()        + "\n" +
								  "Keep Alive timeout :"                + product.getTimeOut()
								 );
	            }
				return new RegularProductAvailability(product.getAccessKind(),
													  product.getCode(),
													  product.getKeepAliveInterval(),
													  product.getMaxFailsAllowed(),
													  product.getKeepAliveAPI(),
													  product.getServerName(),
													  product.getMessageCode(),
													  product.getInstallationId(),
													  product.getTimeOut(),
													  keepAlive);
			default:
				return null;
		}
	}

	/**
	 * May run a probe, and block while it runs, through the product's own isAvailable.
	 */
	public boolean isAvailable(String productCode) throws IllegalProductOperationException
	{				
		ProductAvailability product = products.get(productCode);
		
		if (product == null)
		{
			throw new IllegalProductOperationException("Product with such a code doesn't exists (" + productCode + ")");
		}
		
		return product.isAvailable();
	}
	
	/**
	 * Only updates the product's failure counter; the next isAvailable call acts on it.
	 */
	public void sampleResult(String productCode, boolean result) throws IllegalProductOperationException
	{
		ProductAvailability product = products.get(productCode);
		
		if (product == null)
		{
			throw new IllegalProductOperationException("Product with such a code doesn't exists (" + productCode + ")");
		}

		product.sampleResult(result);
	}
	
	/**
	 * Default sender: passes every argument to Util.sendXMLTest and returns its boolean result as
	 * the availability.
	 */
	public static class UtilKeepAlive implements KeepAliveService
	{
		public boolean request(int accessKind, String server, String productCode, String message, String API, String installationId, long timeout)
		{
			return Util.sendXMLTest(accessKind, server, productCode, message, API, installationId, timeout);
		}
	}
}
