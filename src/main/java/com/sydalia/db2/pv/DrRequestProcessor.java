/*
 * Stands in for each parsed request: DrRequestsProcessor.getNewRequestProcessor returns this type,
 * and its process, postProcess and putXmlOutput do nothing because DrRequestsProcessor sends the
 * whole requests document in one exchange.
 */
package com.sydalia.db2.pv;

import com.sydalia.db.shared.RequestParser;
import com.sydalia.db.shared.RequestProcessor;
import com.sydalia.shared.util.logger.Logger;

import java.io.IOException;
import java.io.PrintStream;

public class DrRequestProcessor extends RequestProcessor
{
	public DrRequestProcessor (RequestParser requestParser, Logger log)
	{
		super (requestParser, log);		
	}

	public void process ()
	{
	}

	public void postProcess ()
	{
		
	}
	
	public void putXmlOutput (PrintStream xmlOutputPrintStream) throws IOException
	{
	}
}
