/*
 * Starts the collector in two ways. main deletes the last configuration trace file and then runs
 * StartInsightCollector in COLLECTOR_CONTEXT on a named thread in a logging thread group. run
 * first calls the control script with '-o start -t ISOS' and then launches the same thread, while
 * stop calls the script with '-o stop -t ISOS'. Script failures are printed rather than rethrown,
 * so run still starts the collector after a failed start command.
 */
package com.sydalia.insight.agents.collector;

import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;
import com.sydalia.shared.util.logger.ProductJavaLog;
import com.sydalia.shared.util.os.LocalOsDetails;
import com.sydalia.shared.util.thin.InterfaceThinServiceStop;

import java.io.File;
import java.io.IOException;

public class Main implements Runnable, InterfaceThinServiceStop {
	public static void main(String[] args) {
		try {
			ProductJavaLog.setOutLogPath("logs/insight.collector.out");
			System.out.println("insight collector about to start...");
			File latestConfigFile = new File(Constants.CURRENT_CONFIG_PATH);
			// Deletes the latest configuration file 
			if(latestConfigFile.exists()) {
				// The result of delete is not checked, so a file that cannot be removed stays and
				// start-up continues.
				latestConfigFile.delete();
			}
		
			ThreadGroup pssThreadGroup = new LogThreadGroupExtension(Constants.COLLECTOR_LOGGER_NAME, 
					"IS", "FP", null, null);
					
			new Thread(pssThreadGroup, new StartInsightCollector(Constants.COLLECTOR_CONTEXT), Constants.COLLECTOR_MAIN_THREAD).start();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void run() {
		
		LocalOsDetails      os               = new LocalOsDetails();
		String 				cmd;
		
		// On Windows the script path is wrapped in double quotes; on other platforms the same
		// command runs unquoted.
		if(os.isWindowsMachine())
        {
			cmd = new String(
				"\"" + "products/insight/bin/psis_control" + "\""+" -o start -t ISOS");
        }else{
        	
        	cmd = new String(
    				"products/insight/bin/psis_control -o start -t ISOS");
        }
		
		try {
			E2EUtils.runCommandLine(cmd);
		}
		catch (IOException ioe) {
			System.out.println("Failed to start psi_os");
			ioe.printStackTrace();
		}
		
		ThreadGroup pssThreadGroup = new LogThreadGroupExtension(Constants.COLLECTOR_LOGGER_NAME, 
				"IS", "FP", null, null);
				
		new Thread(pssThreadGroup, new StartInsightCollector(Constants.COLLECTOR_CONTEXT), Constants.COLLECTOR_MAIN_THREAD).start();
	}

	@Override
	public void stop() throws Exception {
		LocalOsDetails      os               = new LocalOsDetails();
		
		String 				cmd;
		
		if(os.isWindowsMachine())
        {

			cmd = new String(
				"\"" + "products/insight/bin/psis_control" + "\""+" -o stop -t ISOS");
        }else{
        	
        	cmd = new String(
    				"products/insight/bin/psis_control -o stop -t ISOS");
        }
		
		try {
			E2EUtils.runCommandLine(cmd);
		}
		catch (IOException ioe) {
			System.out.println("Failed to stop psi_os");
			ioe.printStackTrace();
		}
	}
}
