/*
 * Streaming request that validates a product license from the request element and writes the
 * validation result to the output stream; getReturnedStream returns null.
 */
package com.sydalia.infra.license.requests;

import com.sydalia.infra.license.core.actions.ProductLicenseValidator;
import com.sydalia.shared.util.requests.InterfaceRequestStreaming;

import java.io.InputStream;
import java.io.PrintStream;

import org.jdom.Element;

public class RequestCheckProductLicense implements InterfaceRequestStreaming
{
	@Override
	public InputStream getReturnedStream() throws Exception
	{
		return null;
	}

	@Override
	public void writeStreamingResult(Element request, PrintStream output) throws Throwable
	{
		ProductLicenseValidator.validateByRequest(request).listValidationResult(output);
	}
}
