/*
 * Runs one check when the registry enables restarts, which is off by default. It walks the
 * scheduler's task list, and for each task that has run at least its timeout plus one hour, it
 * logs the alarm id and launches the pspw_restart_pw script under products/pw/bin. It then sleeps
 * half an hour and returns. Any exception is logged as a warning.
 */
package com.sydalia.pw.manager;

import com.sydalia.pw.scheduler.ReusableTask;
import com.sydalia.pw.scheduler.Scheduler;
import com.sydalia.pw.scheduler.SchedulerTask;
import com.sydalia.shared.util.command.Command;
import com.sydalia.shared.util.command.CommandDynamicBufferStdHandles;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.os.LocalOsDetails;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.time.EnhancedTime;

import java.util.HashMap;
import java.util.Iterator;

public class CheckThreads implements Runnable {

	private static Logger m_logger = LogService.loadLogger("com.sydalia.pw.manager",null,"PW","FP",null,null,false,null);
	
	public void run() {
		try
        {
	        doWork();
        }
        catch (Exception e)
        {
        	m_logger.log(Level.WARNING, "Failed to check threads", e);
        }
	}

	private void doWork() throws PssInternalException
    {
		String registryPath = "/registry/products/pw/manager/parameters/";
		String backupPath   = "infra/backup/pw_check_threads_";
		if (!QuickRegistry.getValueBooleanWithDefault(backupPath+"enabled", registryPath+"restart-enabled", false)) {
			// don't restart at all
			return;
		}
		
		//if one of the tasks has timed out (registry value + 1h) then we will restart PW
		int defaultTimeout = QuickRegistry.getValueIntWithDefault(backupPath+"timeout", registryPath+"timeout", 43200000); 
		Scheduler sc = Scheduler.getInstance();
		
		HashMap<Integer, SchedulerTask> processes = sc.getTaskList();
		Iterator<SchedulerTask> it = processes.values().iterator();
		while(it.hasNext()) {
			ReusableTask rt = (ReusableTask)it.next();
			
			long timeRunning = rt.getRunningDuration();
			long timeout     = rt.getTimeout(); 
			
			// A task timeout of -1 means it uses the registry default of 43200000 ms (12 hours).
			// With that default, a task running 46800000 ms (13 hours) meets the restart
			// condition.
			if (timeout == -1) {
				timeout = defaultTimeout;
			}
				
			// The restart is triggered once for each overdue task, so two overdue tasks in one
			// pass run the script twice.
			if (timeRunning >= timeout + 3600000L) {
				// time to restart PW
				m_logger.log(Level.SEVERE, "2000343", null ,new Object[]{rt.getAlarmId()});
				restartPW();
			}
		}
		
		//wait half an hour
		EnhancedTime.sleep(1800000L);
    }

	private void restartPW() throws PssInternalException
    {
		LocalOsDetails os = new LocalOsDetails();
		// The script path is relative, so it resolves against the process's working directory.
		String commandLine = "."+os.getPathSeparator()+"products"+os.getPathSeparator()+
		 "pw"+os.getPathSeparator()+"bin"+os.getPathSeparator()+"pspw_restart_pw"+os.getScriptExtension();
		Command command  = new CommandDynamicBufferStdHandles(commandLine);
		command.run();
		command.getAllResult();
    }
	
	
}
