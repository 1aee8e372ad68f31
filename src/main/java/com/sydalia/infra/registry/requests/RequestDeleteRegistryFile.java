/*
 * Deletes the registry file whose path is given by the request's "id" attribute. doWork passes the
 * request to deleteRegistryFile. That method first rejects any path whose canonical form is not
 * inside the ./products/i3fp tree, resolved against the working directory. It then takes the
 * shared SafeFile for that path from LockingEngine, locks it, deletes the file if it exists and
 * unlocks in a finally block. Nothing is written to the response.
 */
package com.sydalia.infra.registry.requests;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.locking.LockingEngine;
import com.sydalia.shared.util.locking.SafeFile;
import com.sydalia.shared.util.requests.InterfaceRequestXml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.jdom.Element;

public class RequestDeleteRegistryFile implements InterfaceRequestXml
{
	public static final String TYPE = "sync-proxy-delete-registry-file";
	/******************************************************************************************************************
	* 
	* @param request - Main request XML
	* @param response - The response XML without root element
	*******************************************************************************************************************/
	public void doWork(Element request, Element response) throws Throwable
	{
		deleteRegistryFile(request);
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
    * Lock the file and delete it
    * @param request - the request parmaeters
    * @throws PssInternalException
    ***********************************************************************************/
    private void deleteRegistryFile(Element request) throws PssInternalException
    {
    	String fileName = request.getAttributeValue("id");
    	// The root check runs before LockingEngine is asked for the file, so a rejected path never
    	// gets a SafeFile or a lock.
    	checkInRegistryRoot(fileName);
        SafeFile file = LockingEngine.get(fileName);
        // Every step on the file happens while holding both this monitor and the SafeFile lock,
        // which is released in finally even when the delete throws.
        synchronized (file)
        {
            file.lock();
            try
            {
                // A file that is already gone is not an error: the request completes with nothing
                // deleted.
                if(file.exists())
                {
                    if(!file.delete())
                    {
                    	// An existing file that cannot be deleted fails the request with error
                    	// number 11154 and the path as the "path" parameter.
                    	InfraException ex = new InfraException(null, "error deleting file" + fileName);
                 		ex.setErrorNumber(11154);
                 		ex.setParameter("path", fileName);
                 		throw ex;
                    }
                }
            }
            finally
            {
                file.unLock();
            }
        }
    }

    private static void checkInRegistryRoot(String fileName) throws PssInternalException
    {
        try
        {
            // The trailing separator keeps the prefix test on a folder boundary, so
            // ./products/i3fpx/a.xml is rejected; canonical form resolves "..", so
            // ./products/i3fp/../x.xml is rejected too.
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
