/*
 * Command-line test client for the server-class gateway. It reads a base name's .xml file as a
 * JDOM document and its .txt file as a stream, then sends both to the class named by the third
 * argument at the given host and port. It prints any XML that comes back and then echoes the
 * returned stream line by line.
 */
package com.sydalia.oracle.shared;

import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
    * Provides test client requests to the ServerClassGateway.java.
    * this is a test/placeholder class, this must probably be replaced by one in the shared library....
*/
public final class Requestor 
{
    /**
      * Main function.
      */
    public static void main(String args[]) throws Exception
    { 
        // All four arguments are required; args[3] is a base name with no extension.
        if (args.length < 4)
        {
            System.err.println("Usage: Requestor <ProductServerHost> <ProductServerPort> <ClassToRun> <DataFiles>");
            System.err.println("       where DataFiles is used to get the xml and binary data to send to the server.");

				System.err.println("example: to send the contents of req1.xml and req1.txt (binary) to the localhost ");
				System.err.println("         server, listening at port 8090, to the ServerClass tuner, enter...");
				System.err.println("         java Requestor localhost 8090 tuner req1");
            return;
        }

        FileInputStream input  = new FileInputStream(args[3] + ".txt");
        
        Document myDoc = new SAXBuilder().build(new FileInputStream(args[3] + ".xml"));
        ClientData data = new ClientData(myDoc, input);

        // The arguments are passed as class, host, port; a non-numeric port throws
        // NumberFormatException.
        ClientRequestor requestor = new ClientRequestor(args[2], args[0], Integer.parseInt(args[1]));

        ClientData resp = requestor.sendAndReceive(data);
        Document outDoc = null;
        try
        {
        	// A CommunicationException here is ignored so the binary reply is still printed.
        	outDoc = resp.getReturnedXml();
        }
        catch (CommunicationException ce)
        {
            // just don't print the doc!
			 ;
        }
        if (outDoc != null)
        {            
        SharedUtilities.debugPrintln("Requestor:main docStr="+ XmlUtilities.getFormattedDocString(outDoc));
        }
		  // now wait for binary response
        byte buffer[] = new byte[100];
        // The reply bytes are decoded with the platform's default charset.
        BufferedReader dd = new BufferedReader(new InputStreamReader(resp.getReturnedInputStream()));
        String line;
        while ((line = dd.readLine()) != null)  
      	  {
      	     System.out.println(line);
      	  }
    }
}
