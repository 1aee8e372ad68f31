/*
 * Base type of the per-product availability objects that the manager stores by code. Callers ask
 * isAvailable before sampling and report each outcome through sampleResult. It also holds the type
 * names and the shared logger.
 */
package com.sydalia.pulse.pulsepoint.sampler.productsControl;

import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.logger.wrapper.LogWizard;

public abstract class ProductAvailability
{
	public static final String AVAILABLE = "AVAILABLE";
	public static final String TIMED = "TIMED";
	public static final String REGULAR = "REGULAR";
	/**
	 * Product code that selects the dedicated unavailable message for REGULAR products.
	 */
	public static final String PF_CODE = "PF";
	// Resource logger
	protected static LogServices rlogger = LogWizard.getLogger("com.sydalia.alerts.informpoint.sampler.productsControl.ProductAvailability",
															  "PU",
															  "PUPNT",
															  true);

	protected String productCode;
	/**
	 * Left null here and set by subclasses; stateUpdated compares it with TIMED and REGULAR and
	 * adds it to IVP message keys.
	 */
	protected String productType;

	public ProductAvailability(String productCodeParam)
	{
		productCode = productCodeParam;
	}

	public String getProductCode()
	{
		return productCode;
	}

	public abstract boolean isAvailable();

	public abstract void sampleResult(boolean result);
}
