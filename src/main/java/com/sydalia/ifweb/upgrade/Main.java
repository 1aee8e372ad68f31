/*
 * Upgrades every web instance registered for the local server and exits with 0 on success or 1 on
 * any failure. The constructor sets up the static logger and server name, and `main` then runs
 * `upgradeInstances`. For each instance that step derives the web-server type from the registry
 * and writes one or two installer input files. It then writes a per-instance wrapper script that
 * later runs the internal upgrade script. After the loop it empties the old backup directories.
 * `upgradeInstances` needs the constructor to have run first, because it relies on both `logger`
 * and `m_serverName`.
 */
package com.sydalia.ifweb.upgrade;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.setup.ScriptOutputHandler;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

public class  Main
{	
	/**
	 * Stays null until the constructor runs, so code that reads it through `getLogger` before then
	 * gets null.
	 */
	private static AppLogger logger = null;
	static AppLogger getLogger()
	{
		return logger;
	}
	
	private String m_serverName = null;

	// ---------------------------------------------------------------
	private Main() throws Exception
	// ---------------------------------------------------------------
	{
		String logName = "web.upgrade9.5.instances";
		AppLogger.setLoggerDefinitions("WW","FP","ww",true,false,false,null,logName);
		m_serverName = new SiteConfigParms().getLocalName();
		logger = new AppLogger(logName,m_serverName);
	}
	
	// ---------------------------------------------------------------
	public static void main(String[] args)
	//---------------------------------------------------------------
	{
		int status = 0;
		ScriptOutputHandler handler = new ScriptOutputHandler();
		// The handler reports success through `done` only on the normal path and reports failure
		// through `reportError` in the catch.
		handler.setSetupMode(true);
		
		try
		{
			Main me = new Main();
			status = me.upgradeInstances();
			// Exit code 2 (some instances failed) is turned into an exception here, so the process
			// always exits with 0 or 1.
			if (status != 0)
			{
				throw new PssInternalException("Instances upgrade failed");
			}
			handler.done();
			System.exit(status);
		}
		catch (Exception e)
		{
			handler.reportError(new UiMessage("Upgrade Failed. " + e.getMessage()));
			// The logger is still null if the constructor threw, for example while reading the
			// server name.
			if (logger != null)
				logger.warning(e);
			System.exit(1);
		}
	}
	
	// returns 0 in success
	// returns 2 if an instance failed to be handled
	// returns 1 on critical failure (like DB connection)
	// ---------------------------------------------------------------
	private int upgradeInstances() throws Exception
	//---------------------------------------------------------------
	{
		// A failure in one instance sets status 2 and the loop carries on to the next instance. A
		// failure outside the loop, such as the database lookup or the backup cleanup, sets status
		// 1 instead, which replaces any earlier 2.
		int status = 0;
		Vector<String> vecFailedInstances = new Vector<String>();
		
		try
		{
			ConnectInfraDb infraDB =  new ConnectInfraDb();
			Vector<InstanceInfo> vecInstances = infraDB.getInstancesList(m_serverName);			

			for (int i = 0; i < vecInstances.size(); i++)
			{
				InstanceInfo instInfo = null;
				
				try
				{
					instInfo = vecInstances.get(i);	
					logger.config("6530405", "starting upgrade of instance",instInfo.sInstanceName);						
					instInfo.sWebServerType = getWebServerType(instInfo); 
					// Paths are built by plain concatenation, so `I4W_UPGRADE_DIR` must end with a
					// separator. For an instance "shop" the file is that directory plus
					// "install_shop.in".
					String sInputFileNameForInstallAgents = Constants.I4W_UPGRADE_DIR + "install_" +  instInfo.sInstanceName + ".in";
					String sInputFileNameForUpdateJavaScripts = null;
					InstallationInputFileCreator fileCreator = new InstallationInputFileCreator(m_serverName,instInfo,logger);
					if (null == fileCreator.CreateFileInstallAgents(sInputFileNameForInstallAgents))
					{			
						logger.severe("6530410","Failed to create input file",sInputFileNameForInstallAgents);	
						throw new Exception("Failed to create input file " + sInputFileNameForInstallAgents);	
					}
					// Only client-side instances get the second input file,
					// "upgrade_settings_<name>.in".
					if (instInfo.bClientSide)
					{
						sInputFileNameForUpdateJavaScripts = Constants.I4W_UPGRADE_DIR + "upgrade_settings_" +  instInfo.sInstanceName + ".in";			
						if (null == fileCreator.CreateFileUpdateJavaScripts(sInputFileNameForUpdateJavaScripts))
						{
							logger.severe("6530410","Failed to create input file",sInputFileNameForUpdateJavaScripts);
							throw new Exception("Failed to create input file " + sInputFileNameForUpdateJavaScripts);
						}
					}
					// The script is written only after the input files were created without error,
					// so a failed instance gets no new wrapper script.
					createScript(instInfo);
				}
				catch (Exception ex)
				{
					status = 2;
					vecFailedInstances.add(instInfo.sInstanceName);
					logger.severe(ex);
				}
				logger.config("6530406", "finished with instance",instInfo.sInstanceName);	
			}
			
			// clear the files left in the old backup directories
			String sep = File.separator;
			// The paths are relative, so they resolve against the process's working directory.
			deleteFilesInDir("products" + sep + "www" + sep + "data" + sep + "backup");
			deleteFilesInDir("products" + sep + "www" + sep + "backup");
			deleteFilesInDir("products" + sep + "www" + sep + "backup" + sep + "filtercontrol");
			deleteFilesInDir("products" + sep + "www" + sep + "backup" + sep + "wcc");
		}
		catch (Exception ex)
		{
			status = 1;
			logger.severe(ex);
		}
		
		return status;
	}
	
	// ---------------------------------------------------------------
	private void deleteFilesInDir(String dir)
	//---------------------------------------------------------------
	{
		File dirF = new File(dir);

		logger.config("deleting files in " + dir);
		// `listFiles` returns null when the path is missing or is not a directory, and in that
		// case nothing is deleted. The results of `delete` are ignored, and subdirectories that
		// are not empty stay in place.
		File[] files = dirF.listFiles();
		if (null != files)
		{
			for(File file: files)
			{
				file.delete();
			}
		}
	}
	
	// ---------------------------------------------------------------
	private void createScript(InstanceInfo instanceInfo) throws IOException
	//---------------------------------------------------------------
	{
		// Writes a ksh or Windows batch wrapper that restarts the per-instance log, runs the
		// internal upgrade script with the instance's name, id and web-server type, then appends
		// the log to the shared log and prints it. For example, instance "shop" with id 7 and type
		// "apache" on Unix gets the line `<internal script> shop 7 apache >> $LogFile 2>&1`.
		String command;
		String sCleanServerType = instanceInfo.sWebServerType;
		String sScriptName = Constants.getWrapperScriptName(instanceInfo.sInstanceName);
		// Passing `false` overwrites any existing wrapper script for this instance.
		FileWriter fw = new FileWriter( sScriptName, false );
		PrintWriter pw = new PrintWriter(fw);
		
		String logFileName		= "web.upgrade.script." + instanceInfo.sInstanceName + ".out";
		String allLogFileName	= "logs" + File.separator + "web.upgrade.script.all.out";
		String logFileVar;
		
		if(!Constants.IS_OS_WINDOWS)
		{
			logFileVar = "$LogFile";
			pw.println("#!/bin/ksh");
			pw.println("LogFile=logs/" + logFileName);	
			// A single `>` truncates the instance log, so each run begins a fresh log, while the
			// shared log only grows.
			pw.println("echo \"====================\" > " + logFileVar + " 2>&1");
			pw.println("date >> " + logFileVar + " 2>&1");
		}
		else
		{
			logFileVar = "%LogFile%";
			pw.println("set LogFile=logs\\" + logFileName);	
			pw.println("echo ====================== > " + logFileVar + " 2>&1");
			pw.println("date /t >> " + logFileVar + " 2>&1");
			pw.println("time /t >> " + logFileVar + " 2>&1");
		}
		/////////////////////////////////////////////////////////////////
		//generate command to invoke mainUpgrade
		command = "";
		if (Constants.IS_OS_WINDOWS)
		{
			command += "call ";
		}
		command += Constants.INTERNAL_UPGRADE_SCRIPT_NAME;
		command += " "  + instanceInfo.sInstanceName;
		command += " "  + instanceInfo.nInstanceID;
		command += " "  + sCleanServerType;
		command += " >> " + logFileVar + " 2>&1";
		
		pw.println(command);
		
		String cat = "cat";
		if (Constants.IS_OS_WINDOWS)
			cat = "type";

		pw.println(cat + " " + logFileVar + " >> " + allLogFileName + " 2>&1"); //this will save log to logs\web.upgrade.script.all.out
		pw.println(cat + " " + logFileVar);
			
		pw.flush();
		// The file is closed before `chmod` runs so the script is complete on disk when it is made
		// executable.
		fw.close();
		
		if(!Constants.IS_OS_WINDOWS)
		{
			E2EUtils.runCommandLine("chmod 755 " + sScriptName);	
		}
	}

	// ---------------------------------------------------------------
	private String getWebServerType(InstanceInfo instInfo) throws Exception
	//---------------------------------------------------------------
	{
		String path;
		if (instInfo.bIsInCluster)
		{
			path = Constants.clusterRegPath(instInfo.sClusterName);
		}
		else	
		{
			path = Constants.instanceRegPath(m_serverName,instInfo.sInstanceName);
		}
		// The key is appended directly, so the registry path returned by `Constants` must already
		// end with a backslash separator.
		path += "general\\web-server-type";
		return QuickRegistry.getValue(path);
	}
}
