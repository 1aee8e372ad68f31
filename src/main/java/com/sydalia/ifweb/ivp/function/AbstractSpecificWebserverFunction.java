/*
 * Base for checks whose settings differ by web server type. init keeps the web-server-type section
 * of the function's configuration. At check time, getAppropriateConf loads the instance, reads its
 * server type from etc/ww_filter.cfg in the instance folder, and picks the child section whose tag
 * name occurs in that type. The static helpers load instance info through the configuration
 * manager and derive the instance folder from the instance ID. Type lookups fall back to "default"
 * when the instance info or the file can't be read.
 */
package com.sydalia.ifweb.ivp.function;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.api.sharedutil.configuration.IniManager;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.end2end.ConfigurationManager.BasicConfigurationManager;
import com.sydalia.end2end.ConfigurationManager.InstancesLoadCriteria;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebConfigurationManagerFactory;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstancesManagerFactory;
import com.sydalia.ifweb.filterControl.Constants;

import java.io.File;
import java.util.Iterator;

public abstract class AbstractSpecificWebserverFunction extends AbstractFunction {
	private static final String WEB_SERVER_TYPE_TAG = "web-server-type";
	public static final String ETC_DIR              = "etc";
	
	protected Conf webServerConf;

	/**
	 * init method (override)
	 * 
	 * @param conf the conf (interface interFace)
	 */
	public void init(Conf conf) throws Exception {
		super.init(conf);
		webServerConf = conf.getConf(WEB_SERVER_TYPE_TAG); 
	}

	/**
	 * Each call registers the startup properties again, with criteria for this server and
	 * instance, then looks the instance up by server and name; if no instance is found, an
	 * exception is thrown instead of returning null.
	 */
	public static WebInstanceInfo  loadInstanceInfo(String instanceName) throws Exception {
		String serverName = BasicConfigurationManager.getLocalServerName();
		InstancesLoadCriteria instancesLoadCriteria = new InstancesLoadCriteria(serverName, instanceName, null, null, null);

		BasicConfigurationManager.setStartupProperties(
				new WebInstancesManagerFactory(), new WebConfigurationManagerFactory(),
				instancesLoadCriteria,
				Constants.I4W_BACKUP_DIR + "ivp" + File.separator,
				"configuration");

		WebInstanceInfo instanceInfo = (WebInstanceInfo) BasicConfigurationManager.getConfManagerInstance().instances().getByName(serverName, instanceName);
		if (instanceInfo == null) {
			throw new Exception("Cannot load information for instance: " + instanceName);
		}


		return instanceInfo;
	}

	public static String  getInstanceFolderPath(String instanceName) throws Exception {
		WebInstanceInfo instanceInfo = loadInstanceInfo(instanceName);
		return getInstanceFolderPath(instanceInfo);
	}

	public static String  getInstanceFolderPath(WebInstanceInfo instanceInfo) {
	    // The folder is derived from the numeric instance ID, not from the instance name.
	    return Constants.instanceDir(String.valueOf(instanceInfo.getInstanceID()));
	}

	public static String getWebServerType(String instanceName) {
		WebInstanceInfo instanceInfo = null;
		try {
			instanceInfo = loadInstanceInfo(instanceName);
		} catch (Exception e) {
			Logger.fine(e.getMessage());
			return "default";
		}

		return getWebServerType(instanceInfo);
	}

	public static String getWebServerType(WebInstanceInfo instanceInfo) {
		String sType = null;
		try {
			// The folder string is followed directly by "etc", with no separator added here.
			String iniPath = getInstanceFolderPath(instanceInfo) + ETC_DIR + File.separator + "ww_filter.cfg";
			IniManager iniManager = new IniManager();
			iniManager.loadFromFile(iniPath);
			sType = iniManager.getKeyValue("general", "serverType");
		} catch (Exception e) {
			Logger.fine("Could not find ww_filter.cfg for instance " + instanceInfo.getInstanceName());
		}
		// A null serverType value, or any exception while reading the file, gives "default".
		return sType != null ? sType : "default";
	}

	protected Conf getAppropriateConf(String instanceName) throws ConfigurationException {
		String currentWebServerName = null;
		Logger.fine("AbstractSpecificWebserverFunction - trying to retrieve web server type from local registry...");
		currentWebServerName = getWebServerType(instanceName);
		Logger.fine("Current web server type = "+currentWebServerName);

		Conf webServer = null;
		String webServerTagName = null;

		// Matching is a case-insensitive test of whether the tag name occurs inside the server
		// type, and the first matching child in document order wins. For example, the type
		// "Apache2.4" matches a tag named apache.
		for (Iterator<Conf> iter = webServerConf.getConfs(); iter.hasNext(); )
		{
			webServer = iter.next();
			webServerTagName = webServer.getHeader().toLowerCase();
			if (currentWebServerName.toLowerCase().indexOf(webServerTagName) != -1) {
				Logger.fine("Processing the tag '"+webServerTagName+"' " +
						"under the tag '"+ webServerConf.getHeader() +"' in the ivp functions xml file.");
				return webServer;
			}
		}

		// default...
		if (webServerTagName != null && webServerTagName.equalsIgnoreCase("Default")) {
			Logger.fine("Unable to find a matching web-server tag. Using the last tag = '"+webServerTagName+"'");
			return webServer;
		} else {
			Logger.config("6570045", new String[]{instanceName,WEB_SERVER_TYPE_TAG});
			return null;
		}

	}


}
