package com.sydalia.pulse.pulsepoint.sampler.productsControl;

import com.sydalia.pulse.pulseInfra.ivp.IVPController;
import com.sydalia.pulse.pulseInfra.ivp.IVPInfoMessage;

/**
 * Class TimedProductAvailability. This class holds the status of a product.
 * Each product can currently be in one of two available and unavailable states. 
 * 
 *<b>Status transitions:</b>
 *1) Within "available" state:
 *	 As long as product's samplings succeeds, the product is considered
 *	 available.<br>After a configurable amount of consistent failures,
 *	 the product will be considered to be in the unavailable state.
 *<br>
 *2) Within "unavailable" state:
 *	 After a configurable amount of time, the product will be considered available.
 * 
 */
public class TimedProductAvailability extends CheckableProductAvailability
{
	//Initial description
	private static final String INITIAL_DESCRIPTION =
		"Product's availability state. Product of TIMED type is considered as available as long as sampling process succeedes.\n"+
		"After getting configurable ammount of consistent failes, the product will be considered as UNAVAILABLE.\n"+
		"If product is considered as UNAVAILABLE it will became AVAILABLE after configurable period of time.";
	/**
     * The product availability object constructor.
     * 
     * @param sProductCode - The code of the product which status should be controlled.
     * @param lKeepAliveInterval - The keep alive interval.
     * @param nMaxFailesAllowed - Number of consecutive sampling checks we allow of availability test
     * before declaring product as unavailable.
     */
    public TimedProductAvailability(String sProductCode, long lKeepAliveInterval, int nMaxFailesAllowed)
	{
		// The super constructor is given the keep-alive interval and the failure limit; the
		// transitions described above are driven by the base class, and this class only supplies
		// the toggle.
		super(sProductCode, lKeepAliveInterval, nMaxFailesAllowed);
		
		// The type tag is set after super returns, so it replaces whatever value the base
		// constructor left.
		productType = "TIMED";
		
		// Registers a descriptive info message for this product code under the TIMED key on every
		// construction.
		IVPController.getInstance().insertHookedIVPMessage(new IVPInfoMessage("com.sydalia.pulse.pulsepoint.sampler.productsControl.productAvailability.TIMED", sProductCode, INITIAL_DESCRIPTION));
	}

	/**
     *  Toggles the availability state.
     *  
	 * @return The availability flag.
     */
    @Override
	protected boolean checkAvailability()
	{	
		// switch to the opposite state
		stateUpdated( ! available);
		
		// Each call flips the state, so two calls in a row return to the starting state; the
		// caller decides when a check is due.
		return available; // new state
	}
	
}
