/*
 * Handles a cache-clean request by re-initialising the global parameters from the Oracle
 * configuration file and clearing two parameter caches, then writes a confirmation line to the
 * request's output.
 */
package com.sydalia.oracle.shared;

import com.sydalia.db.shared.GlobalParamsMgr;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

public final class ParamsCacheCleaner implements ServerClassInterface
{
	public void serverClassFunction(ServerClassDataInterface data) throws Exception
	{
		
		PssOracleFpLoggers.mainLogger.fine("Starting");
		try
		{
			GlobalParamsMgr.init("products/oracle/conf/global_params.xml", "OR");
			PssORIsDatabaseParams.clearCache();

            PssPwInstanceIds.clearCache();		
        }
		catch (Throwable t)
		{
			SharedUtilities.reportUnexpectedException(PssOracleFpLoggers.mainLogger, t);
		}
		// The message is written even if the reset failed, because the catch above only reports
		// the exception and does not rethrow.
		String msg = "I4O FP cache was cleaned.\n";	
		byte[] bytes = msg.getBytes();
		data.getOutputStream().write(bytes,0,bytes.length);
		PssOracleFpLoggers.mainLogger.fine("Done!");
	}
}
