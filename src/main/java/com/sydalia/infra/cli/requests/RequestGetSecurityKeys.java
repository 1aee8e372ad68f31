/*
 * Answers the "get-crypt-keys" request by producing the crypt parameters for a named server and
 * adding them, with the BRAND UI constant, to the response. The registry setting
 * enable-local-server-cli is re-read on every call and must be true. Otherwise the request fails
 * with error 18006 before any key is produced.
 */
package com.sydalia.infra.cli.requests;

import com.sydalia.infra.security.core.ServerCryptFileEncryption;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.ui.UiMessageConstants;

import java.io.InputStream;

import org.jdom.Element;

public class RequestGetSecurityKeys implements InterfaceRequestXml
{
    public static final String REQUEST_TYPE = "get-crypt-keys";
	public static final String SERVER = "server";

    @Override
    public void doWork(Element request, Element response) throws Throwable
    {
    	if(!isRemoteServerCliEnabled())
    	{
    		PssInternalException cliException = new PssInternalException("Installing unsecured local server using the CLI " +
    				"is not permitted, \nTo enable the non secured CLI server installation, set the i3 registry parameter: \n/registry/products/infrastructure/setup/settings/enable-local-server-cli to true.");
    		cliException.setErrorNumber(18006);
    		throw cliException;
    	}
    	
        // JDOM's getChildText gives null when there is no server child, and that null is passed on
        // unchanged to the encryption object.
        String server = request.getChildText(SERVER);

        // the parameters are encrypted with the default crypt key known to the client
        ServerCryptFileEncryption crypt = new ServerCryptFileEncryption(server, "<default-crypt-key>");
        Element keysElemet = crypt.produceCryptParametersToSetupFile();
        response.addContent(keysElemet);
        response.addContent(new Element("BRAND").setText(new UiMessageConstants().getConstant("BRAND")));
    }
    /**
     * Get the registry parameter
     * @return true if local server CLI installation is allowed
     * @throws PssInternalException
     */
    private boolean isRemoteServerCliEnabled() throws PssInternalException 
    {
    	// Refreshing first means the next request sees a changed setting rather than an earlier
    	// cached value.
    	SetupRegistrySettings.refresh();
		return SetupRegistrySettings.getInstance().getSettingBoolean("enable-local-server-cli");
	}


    /**
     * Always null, because this request puts its result in the response element.
     */
    public InputStream getReturnedStream() throws Throwable {
        return null;
    }
}
