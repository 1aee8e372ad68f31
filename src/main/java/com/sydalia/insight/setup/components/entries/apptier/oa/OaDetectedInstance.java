/*
 * Holds one detected OA instance: its name, default form mode, listener ports and a JVM name. The
 * XML constructor passes each child of Listeners to handleListener. That method sends
 * forms_servlet entries to handleSubServlet and all others to handleSubListener. Ports from every
 * listener collect in one list, and the last listener marked default sets the mode. The
 * no-argument constructor gives a placeholder named Other in listener mode.
 */
package com.sydalia.insight.setup.components.entries.apptier.oa;

import com.sydalia.insight.setup.components.types.form.OaFormMode;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

import org.jdom.Element;

public class OaDetectedInstance {

	private String m_name;
	private OaFormMode m_defaultMode;
	private LinkedList<String> m_ports;
	private String m_j2eeInstanceName;
	
	public OaDetectedInstance() throws PssInternalException {
		m_ports = new LinkedList<String>();
		m_name = "Other";
		m_defaultMode = OaFormMode.LISTENER;
	}
	
	@SuppressWarnings("unchecked")
	public OaDetectedInstance(Element xml) throws PssInternalException {
		m_ports = new LinkedList<String>();
		m_name = xml.getAttributeValue("name");
		m_defaultMode = OaFormMode.LISTENER;
		Element listeners = xml.getChild("Listeners");
		// Without a Listeners child the instance keeps LISTENER mode and an empty port list.
		if (listeners == null) {
			return;
		}
		for (Object child : listeners.getChildren()) {
			Element listener = (Element) child;
			handleListener(listener);
		}
	}

	private void handleListener(Element listener) throws PssInternalException {
		String type = listener.getAttributeValue("name");
		String isDefault = listener.getAttributeValue("default");
		OaFormMode mode;
		if (type.equals("forms_servlet")) {
			handleSubServlet(listener);
			mode = OaFormMode.SERVLET;
		} else {
			handleSubListener(listener);
			mode = OaFormMode.LISTENER;
		}
		// Example: a servlet listener with default YES followed by a plain listener with default
		// NO leaves SERVLET as the mode.
		if (isDefault.equalsIgnoreCase("YES")) {
			m_defaultMode = mode;
		}
	}

	private void handleSubServlet(Element listener) throws PssInternalException {
		m_j2eeInstanceName = listener.getChildText("JVM");
	}

	@SuppressWarnings("unchecked")
	private void handleSubListener(Element listener) throws PssInternalException {
		Element ports = listener.getChild("ports");
		if (ports == null) {
			return;
		}
		for (Object port : ports.getChildren()) {
			Element portXml = (Element) port;
			String portData = portXml.getAttributeValue("name");
			// Port elements without a name attribute are skipped.
			if (portData != null) {
				m_ports.add(portData);
			}
		}
	}

	public String getName() {
		return m_name;
	}
	
	public OaFormMode getDefaultMode() {
		return m_defaultMode;
	}
	
	/**
	 * Returns the internal list itself, so changes made by callers alter this instance.
	 */
	public LinkedList<String> getPorts() {
		return m_ports;
	}
	
	public String getJ2eeInstanceName() {
		return m_j2eeInstanceName;
	}
	
	
	
}
