/*
 * Sends an XML request to a named node through a ClientRequestor and returns the XML reply. The
 * server host and port come from SiteConfigParms. The two-argument form applies a ten-second
 * default timeout. A separate helper writes a response document to a file.
 */
package com.sydalia.api.sharedutil.utilities;

import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.SiteConfigParms;

import java.io.File;
import java.io.FileOutputStream;

import org.jdom.Document;
import org.jdom.output.XMLOutputter;

/**
 * This class wraps a bunch of useful functions for executing retriever's requests through listener. 
 * 
 * Most of the methods are self descriptive.
 */

public class RetrieverUtils
    {
    /**
     * 10000 ms, that is 10 seconds, used when the caller gives no timeout.
     */
    protected static final int DEFAULT_CLIENT_REQUESTOR_TIMEOUT_IN_MILLIS = 10000;
    
    public static Document runRetrieverRequestThroughListenerNoOutputWriting( String i3NodeName, Document requestDoc ) throws Exception
    {
        return runRetrieverRequestThroughListenerNoOutputWriting( i3NodeName, requestDoc, 
                DEFAULT_CLIENT_REQUESTOR_TIMEOUT_IN_MILLIS );
    }

    public static Document runRetrieverRequestThroughListenerNoOutputWriting( String i3NodeName, Document requestDoc,
            int timeoutMilliseconds )
        throws Exception
        {
        SiteConfigParms i3data = new SiteConfigParms();
        // Host and port are read from a new SiteConfigParms on each call, not cached.
        String i3host = i3data.getI3FPServerAddress();
        int i3port = i3data.getI3FPServerPort();
        ClientData requestClientData = new ClientData( requestDoc );
        
        ClientRequestor clientRequestor =
                    new ClientRequestor( i3NodeName, i3host, i3port );
            
        // Set before sending, so it applies to this exchange.
        clientRequestor.setTimeout( timeoutMilliseconds );

        // Any failure from the requestor reaches the caller through the declared Exception;
        // nothing is written to disk here.
        ClientData responseClientData = clientRequestor.sendAndReceive( requestClientData );
        
        Document responseDoc = responseClientData.getReturnedXml();
        
        return responseDoc;
        }
    
    public static void printResponseToFile( Document response, String outputFileName )
        {
        try
            {
            File outputFile = new File( outputFileName );
            FileOutputStream fos = new FileOutputStream( outputFile );
        
            XMLOutputter xmlOutputter = XMLUtil.getNewXmlOutputter();
    
            // Only the root element is serialized, so the XML declaration is not part of the
            // output.
            String responseToString = xmlOutputter.outputString( response.getRootElement() );
            // getBytes without a charset encodes with the platform default.
            fos.write( responseToString.getBytes() );
            fos.close();
            } 
        catch( Throwable t )
            {
            // Every failure, including a null response or an unwritable path, is logged and
            // swallowed, so the caller gets no signal.
            Logger.severe( "Problems with writing into file: " + outputFileName, t );
            }
        }
    }
