/*
 * Asks the attach code to update the proxy's SDK resources, giving it a files handler rooted at
 * "/main", and returns nothing.
 */
package com.sydalia.infra.main.requests.attach;

import com.sydalia.infra.main.core.attach.Attach;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.InputStream;

import org.jdom.Element;

public class RequestAttachUpdateSdkResources implements InterfaceRequestXml {

    final public static String REQUEST_TYPE = "attach-updates-proxy-sdk-resources";

    public RequestAttachUpdateSdkResources() {
    }

    @Override
    public void doWork(Element requestXml, Element responseXml) throws Throwable {
        // The handler is rooted at "/main"; the meaning of the true flag lies in FilesHandler.
        FilesHandler filesHandler = new FilesHandler("/main", true);
        Attach.updateSdkResources(filesHandler);
    }

    @Override
    public InputStream getReturnedStream() throws Throwable {
        return null;
    }

}
