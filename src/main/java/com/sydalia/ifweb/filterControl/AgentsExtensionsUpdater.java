/*
 * Changes ".js" references in a template string to ".djs" when the instance is a WebSphere server
 * whose version is not "5.x". Any other instance, and any template with no ".js" in it, gets the
 * same input string back. update() picks the case, and handleWebSphere() does the rewrite.
 */
package com.sydalia.ifweb.filterControl;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;

public class AgentsExtensionsUpdater {

	private static final String AGENTS_DEFAULT_EXTENSION = ".js";
	private static final String AGENTS_WEBSPHERE_EXTENSION = ".djs";
	private final String tplStr;
	private WebInstanceInfo instInfo;
	AppLogger logger = FilterControl.getLogger();

	public AgentsExtensionsUpdater(String tplStr, WebInstanceInfo instInfo) {
		this.instInfo = instInfo;
		this.tplStr = tplStr;
	}

	public String update() {
		// server type 3 is WebSphere; only versions other than 5.x need the update
		if (instInfo.getServerType() == Constants.SERVER_TYPE_WEBSPHERE
				&& !"5.x".equalsIgnoreCase(instInfo.getServerVersion())) {
			return handleWebSphere();
		}

		logger.fine("No need to run process for " + instInfo.getServerTypeStr()
				+ " " + instInfo.getServerVersion());
		return tplStr;
	}

	private String handleWebSphere() {
		// This check lets a template without ".js" return unchanged without a replacement pass.
		if (tplStr.indexOf(AGENTS_DEFAULT_EXTENSION) == -1) {
			logger
					.fine("Did not find '"
							+ AGENTS_DEFAULT_EXTENSION
							+ "' in the file. No need to update agents extenstions.");
			return tplStr;
		}

		return E2EUtils.strReplace(tplStr, AGENTS_DEFAULT_EXTENSION,
				AGENTS_WEBSPHERE_EXTENSION);
	}
}
