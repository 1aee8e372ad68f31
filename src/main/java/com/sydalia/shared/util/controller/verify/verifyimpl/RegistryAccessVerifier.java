package com.sydalia.shared.util.controller.verify.verifyimpl;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.controller.verify.AbstractVerifier;
import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;

import org.jdom.Element;

/**
 * Registry Access verifier.
 * 
 * This verifier checks that the Registry Server is accessible, and that the path exists.<br>
 * This verifier have one parameter:
 * <ul>
 * <li>registry-path - the Path on the registry to test.</li>
 * </ul>
 *  
 *  
 */
public class RegistryAccessVerifier extends AbstractVerifier
{
	/** The path in the registry. */
	protected String m_registryPath;

   /**
	 * Constructor.
	 */
	public RegistryAccessVerifier()
	{
	}

	@Override
    public void init(Conf configuration) throws Exception
    {
		super.init(configuration);

		m_registryPath = configuration.getString("registry-path");
    }

	@Override
    protected boolean doTest(RuleStatus status, TaskParameters taskParameters) throws Exception
    {
		boolean result = true;
	    status.put("REGISTRY_PATH", m_registryPath);
	    RegistryRequestBuilder rb = new RegistryRequestBuilder(1);
	    rb.addGet(1, m_registryPath);
	    try
	    {
	        // Sending the request and getting the Registry Response Handler
	        RegistryResponseHandler rh = rb.sendRequestToFocal();
	        // The request was built with a single get numbered 1, so exactly one get child is
	        // expected.
	        Element get = rh.getResponse().getChild("get");          
	        
	        // The path fails only when an error code exists and is not "0". A response with no
	        // error element counts as success.
	        if ((get.getChild("error")!=null)&& 
	        (get.getChild("error").getChild("code")!=null)&& 
	        (!get.getChild("error").getChild("code").getText().equals("0")))
	        {
	        	// The description element is assumed to be present whenever a nonzero code is
	        	// present.
	        	status.put("REGISTRY_ERROR", get.getChild("error").getChild("description").getText());
	            result = false;
	        }
	        return result;
	    }
	    catch (Exception e)
	    {
	        status.put("REGISTRY_ERROR", e);
	        throw e;
	    }
    }
}
