package com.sydalia.storage.agent.EMC;

import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.db.Server;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.storage.agent.logger.AspectLogger;
import com.sydalia.storage.agent.util.Util;
import com.sydalia.widersky.symapi.datastructs.consts.APIMETHODS;
import com.sydalia.widersky.symapi.datastructs.consts.ApiMethodsLocalMachineDetails;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class ApiMethodsInitialize {

	private static ApiMethodsLocalMachineDetails locaEmcSeDetails = null;
	
	/**
	 * Builds the local Solutions Enabler details from registry parameters; every registry value
	 * except the debug flag may come back null and is passed on as is.
	 */
	private static ApiMethodsLocalMachineDetails createLocalEmcSeDetails() {
		String bitLevel = null, seVersion = null;
		LogServices logger = AspectLogger.getLogger(AspectLogger.LoggerType.MAIN,null);
		String dbfile = Util.getRegistryParameter("emc-database-file", true, null, AspectLogger.LoggerType.MAIN,null);
		String widerSkyDebug = Util.getRegistryParameter("WiderSkyDebug",false, null, AspectLogger.LoggerType.MAIN,null);
		// A missing debug parameter is logged and replaced by an empty string, so the details
		// object never receives null for it.
		if (widerSkyDebug == null){
			logger.log(4, "7900007");
			widerSkyDebug = "";
		}
		
		// Variables to save the bit level and SE version
		bitLevel = Util.getRegistryParameter("EmcSolutionsEnablerBitLevel", true, null, AspectLogger.LoggerType.MAIN,null);
		seVersion = Util.getRegistryParameter("EmcSolutionsEnablerVersion", true, null, AspectLogger.LoggerType.MAIN,null);

		// Get the bit level of the machine
		try {
			// The server bit level is only logged here; the details object takes the registry bit
			// level, and a failure to read the server is logged and ignored.
			Server server = new Server(new SiteConfigParms().getLocalName());
			String confBitLevel = String.valueOf(server.getBits());
			if (confBitLevel != null && seVersion != null) {
				logger.log(4, "7900003", new Object[]{confBitLevel, seVersion});
			}
		} catch (Exception e) {
			logger.log(3, "7900014", e);
		}
		// Handle SE version greater than "73", treat it as "73"
		if((seVersion != null) && (seVersion.compareTo("73") > 0)){
			seVersion = "73";
		}
		
		if ((bitLevel != null) && (seVersion != null)) {
			logger.log(3, "7900004" , new Object[]{bitLevel, seVersion});
		} else {
			logger.log(1, "7900005");
		}
		return new ApiMethodsLocalMachineDetails(dbfile,bitLevel, seVersion, widerSkyDebug, logger);
	}
	
	/**
	 * Lazily creates the shared details once; synchronized so concurrent first calls cannot build
	 * two instances.
	 */
	private static synchronized ApiMethodsLocalMachineDetails getLocalEmcSeDetails(){
		if(locaEmcSeDetails == null){
			locaEmcSeDetails = createLocalEmcSeDetails();
		}
		return locaEmcSeDetails;

	}
	
	/**
	 * Reads the gatekeeper host and port from the netcnfg file two directory levels above the
	 * database file, under config. Returns empty strings when the file is unreadable or has no
	 * matching line.
	 */
	private static RemoteGateKeeperData getNetcnfgParams(LogServices logger, String dbfile) {
		String gateKeeperIp = "";
		String gateKeeperPort = "";
		
		// NetCnfg File
		String netcnfgFile = (new File(dbfile)).getParentFile().getParent() + File.separator + "config" + File.separator + "netcnfg";
		BufferedReader configFile = null;
		
		try {
			
			// Open config file for read
			configFile = new BufferedReader(new FileReader (netcnfgFile));
			String line = configFile.readLine();
			while(line != null) {				
				// If the line is not comment and contains symapi server line
				if( !line.contains("#") && line.contains("SYMAPI_SERVER")) {
					// Whitespace runs are collapsed so that split yields one token per field; the
					// host is the fifth token and the port the sixth.
					line = line.replaceAll("\\s+", " ").trim();
					// Parse the gatekeeper location and save it info
					// 4 is the gatekeeper host IP
					// 5 is the gatekeeper host port
					String tmpStringArray[] = line.split(" ");
					gateKeeperIp = tmpStringArray[4];
					gateKeeperPort = tmpStringArray[5];
					// Only the first matching line is used.
					break;					
				}
				// Get next line in the file
				line = configFile.readLine();
			}
			
			// Not reached when reading fails, so the reader stays open on that path.
			configFile.close();
		} catch (Exception e) {
			/* configFile open failed */
			logger.log(1,
					"7900010", new Object[]{netcnfgFile});
		} 
		
		return new RemoteGateKeeperData(gateKeeperIp, gateKeeperPort);
	}
	
	/**
	 * 
	 * Method to create one instance of emc api methods
	 * 
	 * @param instanceId
	 * @return APIMETHODS instance - this instance is responsible for all emc calls both for local and remote
	 */
	
	public static APIMETHODS getEmcApiMethodsInstance(String instanceId) {
		LogServices logger = AspectLogger.getLogger(AspectLogger.LoggerType.MAIN,null);
		String gatekeeperIp = "None";
		String gatekeeperPort = "";
		boolean gatekeeperEnabled;
		String remoteMapping = "false";
		String remoteMappingPreFix = "";
		String remoteGatekeeperDbFile = "";
	

		gatekeeperEnabled = Util.getRegistryParameter("emc-gatekeeper-enabled",instanceId, false, "false", AspectLogger.LoggerType.MAIN,null).toLowerCase().equals("true");
		
		if (gatekeeperEnabled) {
			// use remote
			gatekeeperIp = Util.getRegistryParameter("emc-gatekeeper-ip", instanceId,true, "", AspectLogger.LoggerType.MAIN,null);
			gatekeeperPort = Util.getRegistryParameter("emc-gatekeeper-port",instanceId, true, "", AspectLogger.LoggerType.MAIN,null);					
			// The netcnfg file is consulted only when either the IP or the port is missing; both
			// values are then replaced, even the one that was set.
			if(gatekeeperIp == null || gatekeeperIp.equals("") || gatekeeperPort == null || gatekeeperPort.equals("")) {
				// Get the gatekeeper from netconf file
				
				RemoteGateKeeperData gk = getNetcnfgParams(logger, getLocalEmcSeDetails().getDbfile());
				// Get the gatekeeper data from the netCnfg file
				gatekeeperIp= gk.getGatekeeperIp();
				gatekeeperPort = gk.getGatekeeperPort();
			}
			// read the remote properties of the given instance
				remoteGatekeeperDbFile = Util.getRegistryParameter("RemoteGateKeeperDbFile",instanceId, false,null, AspectLogger.LoggerType.MAIN,null);
			// in case the required parameters are missing disable the remote gateway 
					remoteMapping = Util.getRegistryParameter("RemoteMapping", instanceId,false, null, AspectLogger.LoggerType.MAIN,null);
					remoteMappingPreFix =  Util.getRegistryParameter("RemoteMappingPreFix",instanceId, false,null, AspectLogger.LoggerType.MAIN,null);
					// A missing database file leaves the mapping values as read, which may be
					// null. Otherwise, if either mapping value is missing, both are reset to
					// "false" and "".
					if (remoteGatekeeperDbFile == null) {
						logger.log(4, "7900006");
						remoteGatekeeperDbFile = "";
					} else { if(remoteMapping == null || remoteMappingPreFix == null) { 
						logger.log(4, "7900006");
						remoteMapping = "false";
						remoteMappingPreFix = "";
					}
					}
			

		}
		
		APIMETHODS emcApiMeths = new APIMETHODS(getLocalEmcSeDetails(), gatekeeperEnabled, remoteGatekeeperDbFile, 
				gatekeeperIp, gatekeeperPort, remoteMapping, remoteMappingPreFix, logger);
		
		return emcApiMeths;
	}
	
	public static APIMETHODS getEmcApiMethodsInstance() {
		
		
		return getEmcApiMethodsInstance(null);
	}

}
