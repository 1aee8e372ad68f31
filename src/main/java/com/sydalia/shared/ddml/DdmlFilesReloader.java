/*
 * Handles a server request by discarding its input and dropping every cached DdmlFilesReader so
 * the files are read again. When the "pw" pool is Oracle, it also refreshes the partition list,
 * then reports completion as progress lines.
 */
package com.sydalia.shared.ddml;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.partition.SinglePartitionList;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.streams.EnhancedInputStream;

import java.io.PrintStream;

public class DdmlFilesReloader implements ServerClassInterface 
{

	@Override
	public void serverClassFunction(ServerClassDataInterface myData) throws Exception 
	{
	    // The request input is read to the end and dropped before any work starts.
	    new EnhancedInputStream(myData.getInputStream()).copyToNull();
	    DdmlFilesReader.refresh();
	    
    	final String dbmsType = ConnectionManager.getInstance().getPoolType("pw");
    	if (dbmsType.equalsIgnoreCase("oracle"))
    	{
    		SinglePartitionList.refresh();
    	}

	    PrintStream print = new PrintStream(myData.getOutputStream());
        // Reported as full progress, 100 of 100.
        print.println("+PROGRESS");
        print.println("+100 100");
	}
}
