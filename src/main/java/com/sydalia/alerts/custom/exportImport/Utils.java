package com.sydalia.alerts.custom.exportImport;

import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.main.MainInformation;

public class Utils
{
	/**
	 * Marks the current process as the main thread only when running on the main server.
	 * @throws PssInternalException 
	 */
	public static void setupAsMainOrProxyForCLI() throws PssInternalException
	{
		MainThread.setMainThread(false);
		if (MainInformation.isMainServer())
		{
			MainThread.setMainThread(true);
		}
	}
}
