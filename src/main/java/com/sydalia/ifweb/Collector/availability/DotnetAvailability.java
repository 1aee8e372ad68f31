/*
 * Decides whether a .NET instance is up on IIS. When an application pool is configured, it asks
 * appcmd for that pool's state. Otherwise it checks that the W3SVC service is running, using
 * iisreset's status output. Any exception, including a failed cast or unparsable output, is logged
 * and reported as unavailable.
 */
package com.sydalia.ifweb.Collector.availability;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.end2end.shared.xml.XmlUtility;
import com.sydalia.ifweb.Shared.ConfigurationManager.dotnet.DotnetInstanceInfo;
import com.sydalia.ifweb.Shared.Constants;

import java.io.File;

import org.jdom.Element;

public class DotnetAvailability extends Availability {

	public DotnetAvailability(long sampleInterval, AppLogger logger) {
		super(sampleInterval, logger);
	}
	
	private boolean checkAppPool(String appPool, String instanceName) throws Exception {
		String state = null;
		String appcmd = System.getenv("windir") + "\\system32\\inetsrv\\appcmd.exe";
		String cmd = "@echo off\n";
		cmd += appcmd + " list apppool /APPPOOL.NAME:\"" + appPool + "\" /xml\n";
		// The query goes into a batch file under the instance's config folder and runs from there.
		// The file is written on every check.
		File f = new File("products/dotnet/config/" + instanceName, "get_state.bat");
		E2EUtils.createFileWithContent(f.getAbsolutePath(), cmd);
		String res = E2EUtils.runCommandLine(f.getAbsolutePath());
		Element e = XmlUtility.getElementFromString(res);
		// The root element must have an APPPOOL child with a state attribute. If either is
		// missing, JDOM yields null and this line throws, which isAvailable turns into false.
		state = e.getChild("APPPOOL").getAttribute("state").getValue();
		
		if (this.logger.isDebugLevelFine())
			this.logger.fine("application pool '" + appPool + "' is: " + state);
		
		return state.equalsIgnoreCase("Started");
	}
	
	private boolean checkIISService() throws Exception {
		String res = E2EUtils.runCommandLine("iisreset /status");
		String[] lines = res.split(Constants.NEW_LINE_STR);
		for(String line : lines) {
			// A line counts only if it contains both W3SVC and Running, matched case-sensitively.
			if ((line.indexOf("W3SVC") != -1) && (line.indexOf("Running") != -1)) {
				if (this.logger.isDebugLevelFine())
					this.logger.fine("IIS service (W3SVC) is running");
				return true;
			}
		}
		
		if (this.logger.isDebugLevelFine())
			this.logger.fine("IIS service (W3SVC) is not running");

		return false;
	}
	

	public boolean isAvailable(AbstractInstanceInfo instanceInfo) {
		try {
			// A wrong instance type fails the cast at runtime and is caught below as unavailable.
			DotnetInstanceInfo instInfo = (DotnetInstanceInfo) instanceInfo;
			String appPool = instInfo.getAppPool();
			if (appPool != null)
				return checkAppPool(appPool, instInfo.getInstanceName());
			else
				return checkIISService();
		} catch (Exception ex) {
			this.logger.severe(ex);
			return false;
		}
	}

}
