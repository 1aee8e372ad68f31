/*
 * Launches the FocalPoint on a named thread inside a logging thread group and calls
 * Controller.startFocal from that thread. Any startup failure is logged and ends the JVM with exit
 * code 1.
 */
package com.sydalia.tpm.focalManager;

import com.sydalia.shared.util.logger.LogThreadGroupExtension;
import com.sydalia.shared.util.logger.ProductJavaLog;
import com.sydalia.tpm.shared.FpLogger;

/**
 * Main class that invokes FocalPoint.
 * 1.	creates a new FP instance. 
 * 2.	invokes the FP
 * 
 *
 */
public class StartFocalPoint implements Runnable{

	public final int STARTING_STATUS	= -1;
	public final int STARTED_STATUS		= 0;
	public final int STOPPED_STATUS		= 1;
	
	public static void main(String[] args) {

		try {
			// Set before the thread group is built, so startup output goes to this log path.
			ProductJavaLog.setOutLogPath("logs/tpm.focal.out");
			ThreadGroup pssThreadGroup = new LogThreadGroupExtension("tpm.focal","TP", "FP", null, null);
			Thread thread = new Thread(pssThreadGroup, new StartFocalPoint(), "TPMFocalPointMainThread");
			thread.start();
			
		} catch (Throwable e) {
			FpLogger.getLogger().severe("3900001" , null, null,e);
			e.printStackTrace(System.out);
		}
	}
	
	@Override
	public void run() {
		try {
			// Startup failures are logged and the JVM exits.
			Controller.getInstance().startFocal();
		} catch (Exception e) {
			FpLogger.getLogger().severe("3900001" ,null, null,e);
			// A non-zero exit code marks a failed start.
			System.exit(1);
		} catch (Throwable e) {
			FpLogger.getLogger().severe("3900001" ,null, null,e);
			System.exit(1);
		}
	}
}
