/*
 * Asks the registry once whether regular expressions should be used and caches the answer in a
 * lazily created singleton.
 */
package com.sydalia.shared.ddml;

import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;
import com.sydalia.shared.util.string.EnhancedString;

import org.jdom.Element;

public class ParametersLoader {
	private final static String FILE_URL = "registry/products/pw/ddml/parameters/use-regular-expression";
	private final static String USE_REGULAR_EXPRESSION = "use-regular-expression";
	private static ParametersLoader prm = null;
	private boolean useRE = true;
	
	/**
	 * Only the text "false", in any case, turns the flag off; any other text or any failure during
	 * the request leaves it true.
	 */
	private ParametersLoader()
	{
		//try to extract the parameters from Focal
		try
		{
		
			
			RegistryRequestBuilder rrb = new RegistryRequestBuilder("products/dbms/files/tmp/ddml_parameters_loader.backup");
	        rrb.addGet(2, FILE_URL);
	        RegistryResponseHandler rh = rrb.sendRequestToFocal();
	        Element response = rh.getResponse(2);
	        response = response.getChild(USE_REGULAR_EXPRESSION);
	        if (EnhancedString.lower(response.getText()).equals("false"))
	        {
	        	useRE = false;
	        }
	        else
	        {
	        	useRE = true;
	        }
		}
		catch (Exception e)
		{
			;// we do nothing. default is to use RE
		}
		
	}
	
	/**
	 * Synchronized so that only one instance is built; the registry is asked only on the first
	 * call, so later changes are not seen.
	 */
	public static synchronized ParametersLoader getInstance()
	{
		if (null == prm)
		{
			prm = new ParametersLoader();
		}

		return prm;
	}

	public boolean shouldUseRE() {
		return useRE;
	}
	
	
}
