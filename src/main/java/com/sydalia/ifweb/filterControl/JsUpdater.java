/*
 * Rebuilds the JavaScript for one web instance: picks a technology code from the instance's server
 * or application type, creates a standalone jsmanager with no server or ports, and asks it to
 * update.
 */
package com.sydalia.ifweb.filterControl;

import com.sydalia.ifweb.Collection.JsManager.jsmanager;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebConfigurationManager;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.ifweb.install.InstrumentationInstaller.CommonUtils;

public class JsUpdater {
	
	public static void doUpdate(WebConfigurationManager webConfManager,WebInstanceInfo instance){
		boolean isClientColInstalled=false;
		String server=null;
	    String port=null;
	  	String sslPort=null;
	  	String extraData = "0";
	  	String tech= null;
		String serverType=instance.getServerTypeStr();
			// Any server type containing SAP WAS, in any letter case, maps to that code; otherwise
			// getAppType() must be non-null.
			if ((serverType!=null) && serverType.toUpperCase().indexOf("SAP WAS".toUpperCase())!=-1)
			{
				tech=CommonUtils.convertTechToNumber("SAP WAS");
			}else{
				tech=CommonUtils.convertTechToNumber(instance.getAppType().toString());
			}
			
			jsmanager js = new jsmanager(server, port, sslPort,
					String.valueOf(instance.getInstanceIdStr()),
					instance.getInstanceFolderName(), extraData, tech, serverType);
			js.setAsStandAlone();
			js.updateJs(isClientColInstalled);
		
	}

}
