/*
 * Loads listener_ports.xml from the communication config folder once, at construction, and answers
 * product port lookups from that in-memory tree. The file is expected to hold a ports element with
 * one child per product, each with a port child. updateProductPort edits that tree and writes the
 * whole tree back to the same file.
 */
package com.sydalia.shared.util.communication;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.File;

import org.jdom.Element;

public class ListenerPortsData {
	private static final String ELEMENT_PORTS = "ports";
	private static final String ELEMENT_PORT = "port";

	private Element m_root = null;

	public ListenerPortsData() throws PssInternalException {
		load();
	}

	private void load() throws PssInternalException {
		String configFile = CommunicationRootFolder.getFullPath(CommunicationConsts.PATH_RELATIVE_CONFIG + File.separator + "listener_ports.xml");
		XmlBuilder builder = new XmlBuilder(configFile);
		m_root = builder.getRoot();
	}

	public Element toXml() {
		return m_root;
	}

	/**
	 * Reads ports/<product>/port from the tree loaded at construction, so later changes to the
	 * file on disk aren't seen; non-numeric text throws NumberFormatException.
	 */
	public int getProductPort(String product) throws PssInternalException {
		Element ports = m_root.getChild(ELEMENT_PORTS);
		if (ports == null)
			throw new InfraException(null, "The listener_ports.xmlconfiguration file may be corrupted.");
		Element productElement = ports.getChild(product);
		if (productElement == null)
			throw new InfraException(null, "product " + product + " port is missing in the listener_ports.xmlconfiguration file.");
		String port = productElement.getChildText(ELEMENT_PORT);
		return Integer.parseInt(port);
	}

	/**
	 * Changes only an existing product entry; no new product element is created.
	 */
	public void updateProductPort(String product, int port) throws PssInternalException {
		Element ports = m_root.getChild(ELEMENT_PORTS);
		if (ports == null)
			throw new InfraException(null, "The listener_ports.xmlconfiguration file may be corrupted.");
		Element productElement = ports.getChild(product);
		productElement.getChild(ELEMENT_PORT).setText(String.valueOf(port));

		XmlPrinter printer = new XmlPrinter(m_root);
		String configFile = CommunicationRootFolder.getFullPath(CommunicationConsts.PATH_RELATIVE_CONFIG + File.separator + "listener_ports.xml");
		printer.print(configFile);
	}
}
