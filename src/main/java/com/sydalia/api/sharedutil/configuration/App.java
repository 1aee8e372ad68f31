/*
 * Builds one registry request holding a single get for "registry/instances", sends it to the focal
 * registry, and prints the returned element as XML to standard output. Any failure propagates out
 * of main as an exception.
 */
package com.sydalia.api.sharedutil.configuration;

import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Fetches the registry instances from the focal registry and prints the response.
 *
 */
public class App
{
    public static void main( String[] args ) throws Exception
    {
        RegistryRequestBuilder requestBuilder = new RegistryRequestBuilder(1);

        requestBuilder.addGet(1, "registry/instances");

        RegistryResponseHandler responseHandler = requestBuilder.sendRequestToFocal();

        Element response = responseHandler.getResponse();

        XMLOutputter outputter = new XMLOutputter();
        outputter.output(response, System.out);
    }
}
