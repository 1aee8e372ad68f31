/*
 * Command-line tool that reports on the service listening on the "PW" product port, or packages
 * diagnostics for it. It first loads the install parameters into the static sid, host and os
 * fields. It then picks an action from the first argument, compared case-insensitively. The three
 * status actions send an empty "pw-focal-status" request to the local bind address and print "+
 * ..." result lines: a reply counts as running and any exception as stopped. LOG hands off to
 * ListLogs, and SUPPORT runs the bundled zip utility over a fixed list of file patterns, naming
 * the archive from the host and today's date.
 */
package com.sydalia.pw.manager;

import com.sydalia.shared.dbms.utils.InstallParamsManager;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationConnectException;
import com.sydalia.shared.util.communication.PortsData;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class Manager{
	
	
	/**
	 * Number of START-STATUS probes; with the 3 second sleep before each one, a service that never
	 * answers is reported as failed after about 60 seconds.
	 */
	private static final int NUM_OF_TRIES = 20;
	private static final String SID = "sid";
	private static final String HOST = "pw_server";
	private static final String OS = "os_flavor";
	/**
	 * The leading space separates the archive path from the preceding "-R"; the slash form is used
	 * when os is "unix" and the backslash form otherwise.
	 */
	private static final String ZIP_PATH_PREFIX      = " support/pspw_fp";
	private static final String ZIP_PATH_PREFIX_W      = " support\\pspw_fp";
	/**
	 * The trailing spaces keep the archive name apart from the first file pattern appended after
	 * it; e.g. host "h1" yields " support/pspw_fp_h1_" plus the six-digit yyMMdd stamp plus
	 * "_support.zip  ".
	 */
	private static final String ZIP_FILE_SUFFIX      = "_support.zip  ";
	private static final String ZIP_COMMAND          = " infra/utils/zip -R ";
	private static final String ZIP_COMMAND_W          = " infra\\utils\\zip -R ";
	private static final String FILE_DELIMETER       = " ";
	private static final String ZIP_OUTPUT_LOG       = " >>logs/pspw_support.log";
	private static final String ZIP_OUTPUT_LOG_W       = " >>logs\\pspw_support.log";

	private static SimpleDateFormat formatter = new SimpleDateFormat ("yyMMdd");
	
	/**
	 * Set in main from the install parameters and read only by the SUPPORT branch; each one stays
	 * null when its key is absent or loading fails.
	 */
	private static String sid            = null;
	private static String host           = null;
	private static String os             = null;
				
		
	public static void main (String[] args){

		String operation = args[0];
		try {
			// A failure here is only printed, and execution still falls through to the chosen
			// action with whatever fields were set.
			InstallParamsManager ipm = new InstallParamsManager();
			HashMap<String,String> params = ipm.getParams();
			
			sid = params.get(SID);
			host = params.get(HOST);
			os = params.get(OS);
			
			
			// Missing values are reported but not fatal; the status actions never read them, while
			// SUPPORT with a null os throws inside its try and ends in its failure output.
			if (sid==null) {
				System.out.println("could not get sid  info from input parameters");
			}
			if (host==null){
				System.out.println("could not get host  info from input parameters");
			}
			if (os==null){
				System.out.println("could not get os  info from input parameters");
			}
			
		} catch (PssInternalException e) {
			System.out.println("unexpected exception while getting the sid parameter " + e.getMessage());
		}
		
		if (operation.equalsIgnoreCase("STATUS")){
			
			PortsData pd = new PortsData();
			try{

				int PWport = pd.getProductPort("PW");
				
				// The request carries no payload; only whether sendAndReceive returns or throws
				// matters.
				ClientRequestor requestor = new ClientRequestor("pw-focal-status",SiteConfigParms.getLocalBindAddress() ,PWport);
				ClientData data = new ClientData(null,null);
				requestor.sendAndReceive(data);
				
				System.out.println("+ SUCCESS");
				System.out.println("+ START");

				
			} catch (Exception e){
				System.out.println("+ SUCCESS");
				System.out.println("+ STOP");
			}
		} else if (operation.equalsIgnoreCase("START-STATUS")){
			
			int try_num = 0;
			PortsData pd = new PortsData();

			// Each pass sleeps first, so even a service that is already running is reported only
			// after 3 seconds.
			while (try_num < NUM_OF_TRIES){
				
			
				try{
					Thread.sleep(3000);

					int PWport = pd.getProductPort("PW");
					
					ClientRequestor requestor = new ClientRequestor("pw-focal-status", SiteConfigParms.getLocalBindAddress(),PWport);
					ClientData data = new ClientData(null,null);
					requestor.sendAndReceive(data);
					
					System.out.println("+ SUCCESS");
					System.out.println("+ START");
				
					
					// Returning ends main on the first answer and skips the remaining tries.
					return;
				} catch (CommunicationConnectException cce){
					try_num++;
				} catch (Exception e){
					try_num++;
				}
				
				// Checked after the increment, so the failure lines print once, right after the
				// twentieth failed probe, which also ends the loop.
				if (try_num == NUM_OF_TRIES){
					System.out.println("+ FAIL");
					System.out.println("+ START");
					System.out.println("+ 21104:An error occured when trying to connect the pw focal point");
				}

			}

		} else if (operation.equalsIgnoreCase("STOP-STATUS")){
			
			// The logic is inverted here: a reply after the 4 second wait means the service is
			// still up, so failure is printed, while any exception counts as a successful stop.
			try{
				try{
					Thread.sleep(4000);
				}catch(Exception e) {}
				
				PortsData pd = new PortsData();
				
				
				
				int PWport = pd.getProductPort("PW");

				ClientRequestor requestor = new ClientRequestor("pw-focal-status",SiteConfigParms.getLocalBindAddress() ,PWport);
				ClientData data = new ClientData(null,null);
				requestor.sendAndReceive(data);
				
				System.out.println("+ FAIL");
				System.out.println("+ STOP");
				
			} catch (Exception e){
				System.out.println("+ SUCCESS");
				System.out.println("+ STOP");
			}
		} else if (operation.equalsIgnoreCase("LOG")){
			
			ListLogs logs = new ListLogs();
			logs.getList();
			
		} else if (operation.equalsIgnoreCase("SUPPORT")){

			
			InputStream      inputStream = null; 
		 	OutputStream     outputStream = null;
		 	InputStream      errorStream = null;
		 	
		 	try{
		 			 
			 	String[] supportList = {
			 			"logs/*pw*",
			 			"logs/*shared*",
			 			"products/dbms/files/predefined_queries/*.xml",
			 			"products/dbms/files/tables_definition/*.xml",
			 			"infra/listener/traces/pw*",
			 			"products/dbms/files/sqlscripts/*.log",
			 			"products/dbms/files/tmp/*.*"
			 			};
		 	
				String zipFileList=null;
				
				for (int i=0;i<supportList.length;i++){
					if (zipFileList != null){
						zipFileList += supportList[i];
					}
					else {
						zipFileList = supportList[i];
					}
					zipFileList += FILE_DELIMETER;
				}
				
				// Adds the install trace from the directory named by sid; the leading space gives
				// a double space after the last pattern, which only separates arguments.
				zipFileList += " products/oracle/"+sid+"/log/install.trc";

				String supportFile = null;
				
				Process p;
				if(os.equalsIgnoreCase("unix")){
					
					// Taken only when os equals "unix", ignoring case; any other value goes to the
					// cmd /c branch.
					supportFile = ZIP_PATH_PREFIX + "_" +host + "_" + formatter.format(new Date()) + ZIP_FILE_SUFFIX;

					p = Runtime.getRuntime().exec(ZIP_COMMAND + supportFile + zipFileList + ZIP_OUTPUT_LOG + " 2>&1");
					// waitFor blocks until zip exits; the process streams are then closed to
					// release their handles.
					p.waitFor();
					
					inputStream = p.getInputStream();
				 	outputStream = p.getOutputStream();
				 	errorStream = p.getErrorStream();
					if (inputStream != null) {inputStream.close();}
					if (outputStream != null) {outputStream.close();}
					if (errorStream != null) {errorStream.close();}

				}
				else{
					
					supportFile = ZIP_PATH_PREFIX_W + "_" +host + "_" + formatter.format(new Date()) + ZIP_FILE_SUFFIX;					
					// cmd /c passes the string through the Windows command interpreter, which
					// handles the >> append and the 2>&1 merge into the support log.
					p = Runtime.getRuntime().exec("cmd /c " +ZIP_COMMAND_W + supportFile + zipFileList + ZIP_OUTPUT_LOG_W  + " 2>&1");
					
					p.waitFor();
					
					inputStream = p.getInputStream();
				 	outputStream = p.getOutputStream();
				 	errorStream = p.getErrorStream();
				 	if (inputStream != null) {inputStream.close();}
					if (outputStream != null) {outputStream.close();}
					if (errorStream != null) {errorStream.close();}

				}
				
				// Printed once zip has exited; the archive path is reported with the spaces it was
				// built with.
				System.out.println("+ SUCCESS\n+ START");
				System.out.println("+ SUPPORT : "+ supportFile);
	
		 	} catch (Exception e){ 
		 		// Also releases the process streams when exec or waitFor failed partway; close
		 		// errors are ignored so the failure lines still print.
		 		try{
		 		
					if (inputStream != null) {inputStream.close();}
					if (outputStream != null) {outputStream.close();}
					if (errorStream != null) {errorStream.close();}
		
		 		} catch (IOException ioExp){ }

		 		
				System.out.println("unexpected error while execute zip command msg= " + e.getMessage() );
				System.out.println("+FAIL\n+ START");
		 	}
			   		 
		} else {// incorrect parameters
			// Any other first argument; no newline follows the message.
			System.out.print("Incorrect parameters");
		}
	}
}
