/*
 * Contract the sampler uses to register products, ask whether a product may be sampled, and report
 * each sample outcome. Every method throws IllegalProductOperationException for invalid or unknown
 * products.
 */
package com.sydalia.pulse.pulsepoint.sampler.productsControl;

public interface ProductsControlServices
{
	public void			 addProduct   (ProductConfig productConfig) throws IllegalProductOperationException;
	public boolean       isAvailable  (String productCode)          throws IllegalProductOperationException;
	public void			 sampleResult (String productCode, boolean result) throws IllegalProductOperationException;
}
