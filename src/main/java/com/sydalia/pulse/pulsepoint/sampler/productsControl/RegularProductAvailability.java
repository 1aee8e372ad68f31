/*
 * Availability of a REGULAR product, confirmed only by a keep-alive request sent through the
 * injected KeepAliveService. It starts unavailable and posts an initial info IVP message at
 * construction. Each checkAvailability call sends the request, sleeps in JUnit mode, and passes
 * the outcome to stateUpdated.
 */
package com.sydalia.pulse.pulsepoint.sampler.productsControl;

import com.sydalia.pulse.pulseInfra.ivp.IVPController;
import com.sydalia.pulse.pulseInfra.ivp.IVPInfoMessage;

public class RegularProductAvailability extends CheckableProductAvailability
{
	private static final String INITIAL_DESCRIPTION =
		"Product's availability state. " +
		"REGULAR type product's availability state is considered as unknown until the first clarification.\n" +
		"The clarification is a Keep-Alive message that is sent to the product.\n" +
		"The availability state of the product will be defined accordingly to Keep-Alive response.";

    private int accessKind;
	private String keepAliveAPI;
	private String serverName;
	private String messageCode;
	private long timeOut;
	private String installationId;

	private KeepAliveService keepAlive;

	public RegularProductAvailability(int accessKindParam,
									  String productCodeParam,
									  long keepAliveIntervalParam,
									  int maxFailsAllowedParam,
									  String keepAliveAPIParam,
									  String serverNameParam,
									  String messageCodeParam,
									  String installationIdParam,
									  long timeOutParam,
									  KeepAliveService keepAliveParam
									 )
	{
		super(productCodeParam, keepAliveIntervalParam, maxFailsAllowedParam);
		
		// Starting unavailable means the first isAvailable call probes, provided the interval has
		// elapsed since time zero, and firstTime makes sure that first result is announced.
		this.available       = false;
        this.accessKind      = accessKindParam;
		this.keepAliveAPI    = keepAliveAPIParam;
		this.serverName	     = serverNameParam;
		this.messageCode	 = messageCodeParam;
		this.timeOut         = timeOutParam;
		this.installationId  = installationIdParam;
		
		this.keepAlive = keepAliveParam;

		productType = REGULAR;

        // Hook the initial availability state
        IVPController.getInstance().insertHookedIVPMessage(new IVPInfoMessage("com.sydalia.pulse.pulsepoint.sampler.productsControl.productAvailability." + this.productType,
                                                                              productCodeParam,
                                                                              INITIAL_DESCRIPTION));
	}

	@Override
	protected boolean checkAvailability() 
	{
		boolean newAvailability = false;
		
		if (rlogger.finerActive())
        {
			rlogger.finer("3523102: Executing keep-alive request...");
        }

		// The request is built only from the stored configuration values; its boolean result
		// becomes the new state.
		newAvailability = keepAlive.request(accessKind,
											serverName,
											getProductCode(),
											messageCode,
											keepAliveAPI,
											installationId,
											timeOut);
		
		// For JUnit tests only
		if (ProductsControlManager.runMode == ProductsControlManager.JUNIT_MODE)
		{
			if (ProductsControlManager.JUnitSleepTime > 0)
			{
				// Simulate sampling time
				try
				{
					Thread.sleep(ProductsControlManager.JUnitSleepTime);
				}
				catch (InterruptedException e)
				{
					System.err.println("JUnit sleep interrupted");
				}
			}
		}

		// stateUpdated runs before the return, so the returned value reflects this probe.
		stateUpdated(newAvailability);
		
		return available;
	}
}
