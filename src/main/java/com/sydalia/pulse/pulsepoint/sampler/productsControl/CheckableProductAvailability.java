/*
 * Tracks the availability of products that can be actively probed, combining two inputs: sample
 * outcomes reported through sampleResult and the result of the subclass probe checkAvailability.
 * Each sample outcome goes to a ResultCounter; isAvailable reads the cached state and decides
 * whether to return it or to probe again. A probe is expected to end in stateUpdated, which stamps
 * the probe time, resets the counter, and logs and posts an IVP message when the state changes or
 * on the first call. The fields available, lastKeepAliveTime and firstTime are shared between
 * isAvailable and stateUpdated.
 */
package com.sydalia.pulse.pulsepoint.sampler.productsControl;

import com.sydalia.pulse.pulseInfra.ivp.IVPController;
import com.sydalia.pulse.pulseInfra.ivp.IVPErrorMessage;
import com.sydalia.pulse.pulseInfra.ivp.IVPInfoMessage;
import com.sydalia.pulse.pulsepoint.Util;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.time.PsDateFormat;

public abstract class CheckableProductAvailability extends ProductAvailability
{
	/**
	 * Description attached to every availability IVP message that stateUpdated posts, whether info
	 * or error.
	 */
	private static final String AVAILABILITY_DESCRIPTION =
		"Product's availability current state.AVAILABLE type products are always considered as available.\n" +
		"TIMED type products are considered as available as long as sampling process succeedes.\n" +
		"\tAfter getting configurable ammount of consistent failes, the product will be considered as UNAVAILABLE.\n" +
		"\tIf product is considered as UNAVAILABLE it will became AVAILABLE after configurable period of time.\n" +
		"REGULAR type products' state is considered as UNAVAILABLE until the first clarification.\n" +
		"\tThe clarification is a Keep-Alive message that is sent to the product.\n" +
		"\tThe availability state of the product will be defined accordingly to Keep-Alive response.";

	/**
	 * Starts true, so a subclass that leaves it alone is trusted until the counter turns suspect;
	 * RegularProductAvailability overrides it to false.
	 */
	protected boolean available = true;
	/**
	 * Minimum wait, in milliseconds, between probes while the product is unavailable; isAvailable
	 * compares it with the difference between Util.getI3CommonTime readings.
	 */
	private long keepAliveInterval;
	/**
	 * Zero until the first stateUpdated, so an initially unavailable product is probed on the
	 * first isAvailable call whenever the clock reading is at least keepAliveInterval.
	 */
	private long lastKeepAliveTime = 0;
	private ResultCounter resultCounter;
	/**
	 * Forces the first stateUpdated to log and post a message even when the probed state equals
	 * the initial value.
	 */
	protected boolean firstTime = true;

	public CheckableProductAvailability(String productCodeParam, long keepAliveIntervalParam, int maxFailsAllowedParam)
	{
		super(productCodeParam);
		resultCounter = new ResultCounter(maxFailsAllowedParam);
		this.keepAliveInterval = keepAliveIntervalParam;
	}

	/**
	 * Subclass probe; the shown implementation calls stateUpdated with the outcome and returns the
	 * resulting available value.
	 */
	protected abstract boolean checkAvailability();

	/**
	 * Stamping lastKeepAliveTime restarts the wait that isAvailable enforces before the next
	 * probe. Resetting the counter clears the suspect flag, so a product that has just been
	 * confirmed available is not probed again on the next call.
	 */
	protected void stateUpdated(boolean newAvailabilityState)
	{
		// record the query time
		lastKeepAliveTime = Util.getI3CommonTime();

		// Remark current availability
		boolean previousState = available;

		// Update current availability
		available = newAvailabilityState;

		// reset counter
		resultCounter.reset();

		// Example: a product is already available, firstTime has been cleared, and the probe
		// returns true. The method returns here with the time stamped and the counter reset, but
		// without logging anything.
		if ((available == previousState) && (!firstTime))
		{
			// State wasn't changed, no message needs to be 
			// written
			return;
		}

        // Write to log and hook the availability state message
        
        firstTime = false;
        
		// A change to available writes an info log entry and posts an info IVP message keyed by
		// the product type.
		if (available)
		{
            rlogger.log(LogServices.INFO, "3523100", new Object[]{getProductCode(), PsDateFormat.format(lastKeepAliveTime)});
            
            IVPController.getInstance().insertHookedIVPMessage(new IVPInfoMessage("com.sydalia.pulse.pulsepoint.sampler.productsControl.productAvailability." + this.productType,
                                                                                  productCode,
                                                                                  AVAILABILITY_DESCRIPTION));
		}
		else // Product became UNAVAILABLE
		{
            // A change to unavailable always logs a warning. The error message posted then depends
            // on productType: TIMED gets one text, REGULAR gets one of two texts, and any other
            // type gets only the log entry.
            rlogger.log(LogServices.WARNING, "3523101", new Object[]{getProductCode(), PsDateFormat.format(lastKeepAliveTime)});

			// check what kind of unavailable it is
			if (productType.equals(TIMED))
			{
	            // P4 is the interval in seconds. The long division runs before the Double is
	            // built, so an interval of 90500 ms shows as 90.0.
	            IVPController.getInstance().insertHookedIVPMessage(new IVPErrorMessage
                                                                        (
                                                                            "com.sydalia.pulse.pulsepoint.sampler.productsControl.productAvailability." + this.productType,
                                                                            productCode,
                                                                            AVAILABILITY_DESCRIPTION,
                                                                            "2447",
                                    										"%P1% is considered UNAVAILABLE since %P2%. " +
                                    										"At least %P3% sequential samples have failed. " +
                                    										"Metrics of this product will not be sampled as long as it is considered UNAVAILABLE.~" +
                                    										"Make sure the product service is up and running. " +
                                    										"It will become AVAILABLE again in %P4% seconds.",
                                    										new Object[]
                                    										{
                                                                                 Util.getProductName(productCode),
                                                                                 "ANSI_TIME",
                                                                                 new Integer(resultCounter.getMaxFailsAllowed()),
                                                                                 // KeepAliveInterval is in millisecs
                                                                                 new Double(this.keepAliveInterval/1000)
                                                                                 // In messaging context, KeepAliveInterval is in secs
                                    										}
                                                                        ));
			}
			else if (productType.equals(REGULAR))
			{
				// The PF product gets its own text, which names the product again in P4 and P5.
				if (productCode.equals(PF_CODE))
				{
		            IVPController.getInstance().insertHookedIVPMessage(new IVPErrorMessage
                                                                           (
                                                                                "com.sydalia.pulse.pulsepoint.sampler.productsControl.productAvailability." + this.productType,
                                                                                productCode,
                                                                                AVAILABILITY_DESCRIPTION,
                                                                                "2448",
                                      											"%P1% is considered UNAVAILABLE since %P2%. " +
                                      											"Keep-Alive check attempts have failed. " +
                                      											"The Keep-Alive check is performed when Inform/Alerts InformPoint starts, or after %P3% sample reports failed sequentially. " +
                                      											"No samples will be performed and no sample results will be reported to %P4% as long as it is considered UNAVAILABLE.~" +
                                      											"Make sure %P5% is up and running. " +
                                      											"The product will become AVAILABLE again after a successful sample result report.",
                                      											new Object[]
                                      											{
                                                                                     Util.getProductName(productCode),
                                                                                     "ANSI_TIME",
                                                                                     new Integer(resultCounter.getMaxFailsAllowed()),
                                                                                     Util.getProductName(productCode),
                                                                                     Util.getProductName(productCode)
                                      											}
                                                                           ));
				}
				else
				{
		            IVPController.getInstance().insertHookedIVPMessage(new IVPErrorMessage
                                                                           (
                                                                            "com.sydalia.pulse.pulsepoint.sampler.productsControl.productAvailability." + this.productType,
                                                                            productCode,
                                                                            AVAILABILITY_DESCRIPTION,
                                                                            "2449",
                                    										"%P1% is considered UNAVAILABLE since %P2%. " +
                                    										"Keep-Alive check attempt has failed. " +
                                    										"The Keep-Alive check is performed when Inform/Alerts InformPoint starts, or after %P3% samples failed sequentially. " +
                                    										"Metrics of this product will not be sampled as long as it is considered UNAVAILABLE.~" +
                                    										"Make sure the product service is up and running. " +
                                    										"It will become AVAILABLE again after a successful communication attempt.",
                                    										new Object[]
                                    										{
                                                                                 Util.getProductName(productCode),
                                                                                 "ANSI_TIME",
                                                                                 new Integer(resultCounter.getMaxFailsAllowed())
                                    										}
                                                                           ));
				}
			}
		}	
	}

	/**
	 * Synchronized, so concurrent callers cannot probe the same product at once. While
	 * unavailable, a probe runs only after keepAliveInterval has passed since the last
	 * stateUpdated. For example, with an interval of 60000 and the last probe at 1000000, a call
	 * at 1030000 returns false without probing and a call at 1060000 probes. While available, a
	 * probe runs only when the counter reports suspect.
	 */
	public synchronized boolean isAvailable()
	{
		boolean returnVal = false;

		// if the product is unavailable
		if (!available)
		{
			long nowTime = Util.getI3CommonTime();
			
			if ((nowTime - lastKeepAliveTime) >= keepAliveInterval)
			{
				returnVal = checkAvailability();
			}
			else
			{
				returnVal = false;
			}
		}
		else // product is available
		{
			// if its errors counter is suspicious, make sample
			if (resultCounter.isSuspect())
			{
				// Once enough sample failures have accumulated, the product is probed: a
				// successful probe keeps it available and clears the counter, while a failed probe
				// marks it unavailable.
				returnVal = checkAvailability();
			}
			else
			{
				returnVal = true;
			}
		}
		return returnVal;
	}

	/**
	 * Not synchronized here; ResultCounter synchronizes its own methods.
	 */
	public void sampleResult(boolean result)
	{
		resultCounter.sampleResult(result);
	}
}
