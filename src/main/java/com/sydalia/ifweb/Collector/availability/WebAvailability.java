/*
 * Decides whether an IIS web site is up. It writes an appcmd query for the site's real name into a
 * batch file in the instance's bin folder, runs it, and reads the state attribute of the SITE
 * element from the XML output. Any failure is logged and reported as unavailable.
 */
package com.sydalia.ifweb.Collector.availability;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.end2end.shared.xml.XmlUtility;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.ifweb.Shared.Constants;

import java.io.File;

import org.jdom.Element;

public class WebAvailability extends Availability {

	
	public WebAvailability(long sampleInterval, AppLogger logger) {
		super(sampleInterval, logger);
	}
	
	public boolean isAvailable(AbstractInstanceInfo instanceInfo) {
		try {
			WebInstanceInfo instInfo = (WebInstanceInfo) instanceInfo;
			String state = null;
			String appcmd = System.getenv("windir") + "\\system32\\inetsrv\\appcmd.exe";
			String cmd = "@echo off\n" + appcmd + " list site /site.name:\"" + instInfo.getRealName() + "\" /xml";
			File f = new File(Constants.instanceBinDir(instInfo.getInstanceFolderName()), "get_state.bat");
			E2EUtils.createFileWithContent(f.getAbsolutePath(), cmd);
			String res = E2EUtils.runCommandLine(f.getAbsolutePath());
			Element e = XmlUtility.getElementFromString(res);
			// A missing SITE child or state attribute throws here, and the catch below turns that
			// into false.
			state = e.getChild("SITE").getAttribute("state").getValue();
			
			
			if (this.logger.isDebugLevelFine())
				this.logger.fine("site '" + instInfo.getRealName() + "' is: " + state);
			
			return state.equalsIgnoreCase("Started");
		} catch (Exception ex) {
			this.logger.severe(ex);
			return false;
		}
	}

}
