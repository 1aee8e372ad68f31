/*
 * Sends the keep-alive probe used by regular products, so the manager can inject another sender.
 */
package com.sydalia.pulse.pulsepoint.sampler.productsControl;

public interface KeepAliveService
{
	public boolean request(int accessKind, String server, String productCode, String message, String API, String installationId, long timeout);
}
