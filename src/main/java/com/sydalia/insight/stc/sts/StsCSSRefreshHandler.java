/*
 * Handles a server-class request that reloads the slice sizes of each environment. It discards the
 * request body and logs every environment's slice size before and after refreshing the shared
 * SliceSizeDataManager singleton. It then writes two progress lines as the reply.
 */
package com.sydalia.insight.stc.sts;

import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.shared.pw.SliceSizeDataManager;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.streams.EnhancedInputStream;

import java.io.PrintStream;
import java.util.Map;

public class StsCSSRefreshHandler implements ServerClassInterface
{
	@Override
	public void serverClassFunction(ServerClassDataInterface aDataObject) throws Exception
	{
		EnhancedInputStream  tempInputStream = new EnhancedInputStream(aDataObject.getInputStream());
		// The request body carries nothing this handler uses, so it is read through and discarded.
		tempInputStream.copyToNull();

		String toPrint = "Envs CSS before:";
		for (Map.Entry<Integer, Integer> entry : SliceSizeDataManager.getInstance().getSliceSizeList().entrySet())
		{
			toPrint+="  env: "+entry.getKey();
			toPrint+="  CSS:"+entry.getValue();
		}
		PsiLog.getLogger().fine(toPrint);
		// The second loop fetches the map again, so the log shows the refreshed values rather than
		// the earlier ones.
		SliceSizeDataManager.getInstance().refresh();

		toPrint = "Envs CSS after:";
		for (Map.Entry<Integer, Integer> entry : SliceSizeDataManager.getInstance().getSliceSizeList().entrySet())
		{
			toPrint+="  env:"+entry.getKey();
			toPrint+="  CSS:"+entry.getValue();
		}
		PsiLog.getLogger().fine(toPrint);

		PrintStream tempOPS = new PrintStream(aDataObject.getOutputStream());
		tempOPS.println("+PROGRESS");
		tempOPS.println("+100 100");
	}
}
