/*
 * Post-processes a detected web server instance by normalizing its version property and filling in
 * a description. updateInstance rewrites a non-empty version through VersionHandler, then takes
 * the description from the first usable instance property. Any exception is printed, and a fixed
 * placeholder description is set instead.
 */
package com.sydalia.ifweb.Detector.ADResponseProcessor;

import com.sydalia.autodiscovery.detectors.processors.AbstractDetectorResponseProcessor;
import com.sydalia.autodiscovery.topology.Instance;

public class WebProcessor extends AbstractDetectorResponseProcessor{
	public void updateInstance(Instance instance) {
		try{
			String sDetectedVersion = instance.getProperty("version");
			// If productName is missing, getDisplayVersion throws and the catch block sets the
			// placeholder, leaving the version unchanged.
			if ((null != sDetectedVersion) && (false == sDetectedVersion.equals(""))) {
				String sDetectedServerType = instance.getProperty("productName");
				VersionHandler verHandler = new VersionHandler(sDetectedVersion);
				instance.setProperty("version", verHandler.getDisplayVersion(sDetectedServerType));
			}
			instance.setProperty("description", getWebServerDescription(instance));
		} 
		catch(Exception ex){
			ex.printStackTrace(); 
			instance.setProperty("description","dummy description"); 
		}

	}

	private String getWebServerDescription(Instance instance) {
		String sInstanceName = instance.getProperty("instanceName");
		// The generic name "Apache Listener", in any letter case, is passed over in favour of more
		// specific properties.
		if ((null != sInstanceName) && (false == sInstanceName.equals("")) && !sInstanceName.equalsIgnoreCase("Apache Listener")) {
			return sInstanceName;
		} 
		String sDetectedConfFile =  instance.getProperty("configFile");
		if ((null != sDetectedConfFile) && (false == sDetectedConfFile.equals(""))) {
			return sDetectedConfFile;
		}
		String sDetectedServerRoot = instance.getProperty("homeDir");
		if ((null != sDetectedServerRoot) && (false == sDetectedServerRoot.equals(""))) {
			return sDetectedServerRoot;
		}
		String sDetectedServerType = instance.getProperty("productName");
		if ((null != sDetectedServerType) && (false == sDetectedServerType.equals(""))) {
			// The version was already rewritten by updateInstance, so productName "Apache" with
			// "2.2.15" gives "Apache 2.2.x (no details detected)".
			String sVer = instance.getProperty("version");
			if (null ==  sVer) {
				sVer = "";
			}
			return sDetectedServerType + " " + sVer + " (no details detected)";
		}
		return "unknown server detected";

	}

	/**
	 * Prints the display version to standard output without touching any instance.
	 */
	public void testUpdateInstance(String sVer, String sType ) {
		String sDetectedVersion = sVer;
		String sDetectedServerType = sType;
		VersionHandler verHandler = new VersionHandler(sDetectedVersion);
		System.out.println(verHandler.getDisplayVersion(sDetectedServerType));
	}	 
}
