/*
 * Collects UI text constants for a technology as children of a serverroot element. Construction
 * adds four entries that name the technology and the agent, each under two tag patterns, and
 * setConstant appends more. toXml returns this same element, which TechnologyAdminEntities writes
 * to the resource file.
 */
package com.sydalia.infra.dialogs.setup;

import com.sydalia.infra.sdk.SdkLogger;

import org.jdom.Element;

public class TechnologyAdminUIConstants {
	Element m_uiConstants;

	public TechnologyAdminUIConstants(String technologyCode, String technologyName, String agentCode, String agentName) {
		m_uiConstants = new Element("serverroot");
		// With technology code XY the element names are iXY_TECH and tTECH_XY, and both hold the
		// technology name.
		m_uiConstants.addContent(new Element("i" + technologyCode + "_TECH").setText(technologyName));
		m_uiConstants.addContent(new Element("tTECH_" + technologyCode).setText(technologyName));
		
		m_uiConstants.addContent(new Element("i" + agentCode + "_AGENT").setText(agentName));
		m_uiConstants.addContent(new Element("t" + agentCode).setText(agentName));		
	}
	
	/**
	 * Names are not checked for duplicates, so the same constant can appear twice.
	 */
	public void setConstant (String name, String value) {
		Element constant = new Element(name).setText(value);
		m_uiConstants.addContent(constant);
		SdkLogger.getLogger().fine("adding gui resource " + name + ":" + value);
	}
	
	public Element toXml(){
		return m_uiConstants;
	}
}
