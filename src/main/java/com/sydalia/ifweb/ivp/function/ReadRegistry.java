package com.sydalia.ifweb.ivp.function;

import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.ifweb.ivp.Result;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;

import org.jdom.Element;

/**
 * This function checks if we can read in registry
 */
public class ReadRegistry extends AbstractFileFunction {
	/** Check if can read in registry
	 * 
	 * @return Result as processResult
	 */
	@Override
	public Result check() {
		// The numbers passed here and to addGet must match each other for the response to be read
		// back under "get".
		RegistryRequestBuilder rb = new RegistryRequestBuilder(1);
		rb.addGet(1, path);
		try {
			RegistryResponseHandler rh = rb.sendRequestToFocal();
			Element get = rh.getResponse().getChild("get");
			// A non-zero error code in the response means the read failed
			if(get.getChild("error") != null && get.getChild("error").getChild("code") != null && !get.getChild("error").getChild("code").getText().equals("0")){
				errDescription = get.getChild("error").getChild("description").getText();
				return processResult(false);
			}
			// Also reached when the response has no error element or no code, which counts as a
			// successful read.
			return processResult(true);
		}
		catch (PssInternalException ex) {
			// A failed request is logged with the path and reported as a failed check rather than
			// thrown.
			Logger.severe("6570010",path,ex);
			return processResult(false);
		}
	}

}
