/*
 * Writes one registry file from request content. The file path comes from the "id" attribute and
 * the XML content from the request's first child element. The path must pass the same
 * ./products/i3fp root check as the delete request. Then the shared SafeFile is locked, missing
 * parent folders are created and XmlPrinter writes the element into the locked file. The lock is
 * released in a finally block.
 */
package com.sydalia.infra.registry.requests;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.locking.LockingEngine;
import com.sydalia.shared.util.locking.SafeFile;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.jdom.Element;

public class RequestRegistryFileProxySync implements InterfaceRequestXml
{
    public static final String TYPE = "sync-proxy-registry-file";
	/******************************************************************************************************************
	* 
	* @param request - Main request XML
	* @param response - The response XML without root element
	*******************************************************************************************************************/
	public void doWork(Element request, Element response) throws Throwable
	{
		syncFile(request);
	}

    /***********************************************************************************
    * If the request contains an Binary Stream element return the stream
    ***********************************************************************************/
    public InputStream getReturnedStream() throws Throwable
    {
        // No binary stream is produced by this request.
        return null;
    }
    
    /***********************************************************************************
    * Lock the file and save the XML
    * @param request - the request parmaeters
    * @throws PssInternalException
    ***********************************************************************************/
    private void syncFile(Element request) throws PssInternalException
    {
    	String fileName = request.getAttributeValue("id");
    	checkInRegistryRoot(fileName);
        // Only the first child is written; a request with no child element throws
        // IndexOutOfBoundsException before any lock is taken.
        Element fileContent = (Element) request.getChildren().get(0);
        SafeFile file = LockingEngine.get(fileName);
        // Folder creation and the write both happen under the monitor and the SafeFile lock, so a
        // concurrent delete of the same path through LockingEngine waits.
        synchronized (file)
        {
            file.lock();
            try
            {
                // EnhancedFile is used only to create missing parent folders; the content itself
                // goes through the locked SafeFile.
                EnhancedFile enhancedFile = new EnhancedFile(fileName);
                enhancedFile.createFoldersForFile();
                XmlPrinter xmlPrinter = new XmlPrinter(fileContent);
                xmlPrinter.print(file);
            }
            finally
            {
                // Runs even if folder creation or printing throws, so a failed write never leaves
                // the path locked.
                file.unLock();
            }
        }
    }

    private static void checkInRegistryRoot(String fileName) throws PssInternalException
    {
        try
        {
            // The trailing separator keeps the prefix test on a folder boundary; canonical form
            // resolves "..", so a path that climbs out of ./products/i3fp is rejected.
            String root = new File("./products/i3fp").getCanonicalPath() + File.separator;
            if (!new File(fileName).getCanonicalPath().startsWith(root))
            {
                throw new InfraException(null, "invalid registry file " + fileName);
            }
        }
        catch (IOException e)
        {
            // If a canonical path cannot be computed, the name is reported as an invalid registry
            // file.
            throw new InfraException(e, "invalid registry file " + fileName);
        }
    }
}
