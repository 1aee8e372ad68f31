package com.sydalia.pulse.pulsepoint.sampler.productsControl;

import com.sydalia.pulse.pulseInfra.ivp.IVPController;
import com.sydalia.pulse.pulseInfra.ivp.IVPInfoMessage;

/**
 * Class UnCheckableProductAvailability. This class holds the status of a product
 * which is always available.
 * 
 * In case of this type, product is always expected to be available and its status cannot
 * be modified.
 * 
 * @see ProductAvailability
 */
public class UnCheckableProductAvailability extends ProductAvailability
{
	private static final String INITIAL_DESCRIPTION =
		"Product's availability state. Product of AVAILABLE type is always considered as available";

	/**
     * The product availability object constructor.
     * 
     * @param sProductCode - The code of the product.
     */
    public UnCheckableProductAvailability(String sProductCode)
	{
		// Only the product code is passed on; this type has no interval or failure limit.
		super(sProductCode);
		productType = "AVAILABLE";
		IVPController.getInstance().insertHookedIVPMessage(new IVPInfoMessage("com.sydalia.pulse.pulsepoint.sampler.productsControl.productAvailability.AVAILABLE", sProductCode, INITIAL_DESCRIPTION));
	}

	/**
	 * Always true, whatever state the base class holds, so the status cannot be changed through
	 * sampling.
	 */
	@Override
	public synchronized boolean isAvailable() { return true; };

	/**
	 * Sampling results are ignored on purpose; reporting failures has no effect on this type.
	 */
	@Override
	public void sampleResult(boolean result) {};	
}
