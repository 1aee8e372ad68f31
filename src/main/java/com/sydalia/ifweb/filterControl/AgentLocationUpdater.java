/*
 * Rewrites the quoted value of the AgentLocation script variable in a template string, using the
 * agent-location child text of the given XML element, or an empty value when that child is absent.
 */
package com.sydalia.ifweb.filterControl;

import com.sydalia.end2end.shared.AppLogger;

import org.jdom.Element;

public class AgentLocationUpdater {

	private Element instrumentXml;
	private final String tplStr;
	private static final String AGENT_LOC_REGEXP = "(var AgentLocation=\")[^\"]*";
	AppLogger logger = FilterControl.getLogger();

	public AgentLocationUpdater(String tplStr, Element instrumentXml) {
		this.tplStr = tplStr;
		this.instrumentXml = instrumentXml;
	}

	public String update() {
		
		String agentLocation = instrumentXml.getChildText("agent-location");
		if (agentLocation == null) {
			agentLocation = "";
		}

		logger.config("updating AgentLocation to '" + agentLocation + "'");
		// Group 1 keeps the prefix through the opening quote, so only the old value is swapped,
		// e.g. var AgentLocation="old" becomes var AgentLocation="new".
		return tplStr.replaceFirst(AGENT_LOC_REGEXP, "$1" + agentLocation);
	}
	
}
