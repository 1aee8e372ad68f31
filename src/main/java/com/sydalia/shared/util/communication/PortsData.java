/*
 * Tracks which listener ports each product uses. A static table shared by all instances maps a
 * product code to the ports registered in this process through addProductPort. Each registered
 * port is also written to a per-product port_<product>.xml file, which getProductPort reads when
 * the table has no port for that product. listener_ports.xml supplies the configured ports that a
 * PortsData built for one product starts with.
 */
package com.sydalia.shared.util.communication;

import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class PortsData {
	/**
	 * Error number set when a product's port file can't be opened, which the message ties to the
	 * product being down.
	 */
	public static final int ERROR_PORT_FILE_NOT_FOUND = 17593;

	private static final String ELEMENT_PORTS = "ports";
	private static final String ELEMENT_PORT = "port";

	/**
	 * Product code to ports registered at run time; because it is static, every instance reads and
	 * changes the same table.
	 */
	private static volatile Hashtable<String, LinkedList<Integer>> m_productsPorts = new Hashtable<String, LinkedList<Integer>>();

	private String m_product = null;
	/**
	 * Either the list held in the shared table or a fresh list from listener_ports.xml; getPorts
	 * hands out copies, so callers never change it.
	 */
	private LinkedList<Integer> m_ports = null;


	public PortsData() {
	}

	/**
	 * Prefers ports already registered for the product; otherwise reads the configured ones
	 * without adding them to the shared table.
	 */
	public PortsData(String product) throws CommunicationException {
		m_product = product;

		m_ports = m_productsPorts.get(m_product);
		if (m_ports == null) {
			m_ports = getConfiguredPorts(m_product);
		}
	}

	/**
	 * An empty list, when the product has no entry or only zero ports, makes getFirst throw
	 * NoSuchElementException.
	 */
	public static int getConfiguredPort(String productCode) throws CommunicationException {
		return getConfiguredPorts(productCode).getFirst().intValue();
	}

	private static LinkedList<Integer> getConfiguredPorts(String productCode) throws CommunicationException {
		String filePath = CommunicationConsts.PATH_CONFIG + File.separator + "listener_ports.xml";
		Document doc;
		try {
			doc = new XmlBuilder(filePath).getDocument();
		} catch (Exception e) {
			throw new CommunicationException("error reading ports file (" + filePath + ")", e);
		}

		Element portsElement = doc.getRootElement().getChild(ELEMENT_PORTS);
		if (portsElement == null) {
			throw new CommunicationException("can't find " + ELEMENT_PORTS + " elements in ports file (" + filePath + ")");
		}

		LinkedList<Integer> ports = new LinkedList<Integer>();

		Element productElement = portsElement.getChild(productCode);

		// A product absent from the file yields an empty list, not an error.
		if (productElement == null) {
			return ports;
		}

		List<?> portList = (productElement).getChildren(ELEMENT_PORT);

		Iterator<?> portIterator = portList.iterator();
		for (int i = 0; i < portList.size(); i++) {
			Element portElement = (Element) portIterator.next();

			// Non-numeric port text throws NumberFormatException, which is not wrapped.
			int port = new Integer(portElement.getText()).intValue();
			// if port = 0 tells me that the port will be set dynamically from the os
			if (port != 0) {
				ports.add(Integer.valueOf(port));
			}
		}
		return ports;
	}

	/**
	 * Does nothing for a product never registered through addProductPort; otherwise deletes its
	 * port file before dropping its table entry.
	 */
	synchronized void removeProduct() {
		if (!m_productsPorts.containsKey(m_product)) {
			return;
		}
		deletePortFile(m_product);
		m_productsPorts.remove(m_product);
	}

	/**
	 * The product gets a table entry even for port 0, but only a nonzero port is added to it and
	 * written to the port file.
	 */
	public static void addProductPort(String product, int port) throws CommunicationException {
		LinkedList<Integer> ports = new LinkedList<Integer>();
		ports = m_productsPorts.get(product);
		if (ports == null) {
			ports = new LinkedList<Integer>();
			m_productsPorts.put(product, ports);
		}
		// if port = 0 tells me that the port will be set dynamically from the os
		if (port == 0) {
			return;
		}
		ports.add(Integer.valueOf(port));
		writePortFile(product, port);
	}

	/**
	 * The file is overwritten on each call, so with several ports only the latest is on disk, e.g.
	 * <product><port>5000</port><pid>0</pid></product>.
	 */
	private static void writePortFile(String product, int port) throws CommunicationException {
		String filename = getProductPortFile(product);
		FileOutputStream out;
		try {
			out = new FileOutputStream(filename);
		} catch (IOException e) {
			throw new CommunicationException("error writing port file (" + filename + ")", e);
		}
		String productPort = new Integer(port).toString();
		Element ports = new Element(product);
		Element portE = new Element(ELEMENT_PORT).setText(productPort);
		ports.addContent(portE);
		Element pid = new Element("pid").setText("0");
		ports.addContent(pid);
		try {
			new XmlPrinter(new Document(ports)).print(out);
			out.close();
		} catch (Exception e) {
			throw new CommunicationException("error writing port file (" + filename + ")", e);
		}
	}

	void deletePortFile(String product) {
		String filename = getProductPortFile(product);
		new File(filename).delete();
	}

	private static String getProductPortFile(String product) {
		return CommunicationConsts.PATH_CONFIG + File.separator + "port_" + product + ".xml";
	}

	/**
	 * Throws if built with the no-argument constructor; returns a copy so additions by the caller
	 * don't reach the stored list.
	 */
	public LinkedList<Integer> getPorts() throws CommunicationException {
		if (m_product == null) {
			throw new CommunicationException("product ports not initialized");
		}
		if (m_ports == null) {
			throw new CommunicationException("ports is null, this can be caused of starting listener twice");
		}
		LinkedList<Integer> ports = new LinkedList<Integer>();
		ports.addAll(m_ports);
		return ports;
	}

	/**
	 * Scans every product in the shared table; ports known only from listener_ports.xml or from
	 * port files are not included.
	 */
	public boolean isLocalPort(int port) {
		for (Iterator<String> i = m_productsPorts.keySet().iterator(); i.hasNext();) {
			String product = i.next();
			for (Iterator<Integer> j = m_productsPorts.get(product).iterator(); j.hasNext();) {
				int productPort = j.next().intValue();
				if (port == productPort) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * If 6000 and then 6001 were registered, 6000 is returned; with no entry or an empty list the
	 * port file decides, and that value is not cached.
	 */
	public synchronized int getProductPort(String product) throws CommunicationException {
		LinkedList<Integer> ports = m_productsPorts.get(product);
		if (ports == null || ports.isEmpty()) {
			return loadProductPort(product);
		}
		return ports.getFirst().intValue();
	}

	private synchronized int loadProductPort(String product) throws CommunicationException {
		String filename = getProductPortFile(product);

		FileInputStream in;
		try {
			in = new FileInputStream(filename);
		} catch (FileNotFoundException e) {
			// A missing file becomes CommunicationConnectException with error 17593 and the
			// product as a parameter, so callers can tell a stopped product apart from other
			// failures.
			CommunicationException ce = new CommunicationConnectException("cannot open product port file (" + filename + "). This might be caused since the product is down.", e);
			ce.setErrorNumber(ERROR_PORT_FILE_NOT_FOUND);
			ce.setParameter("product", product);
			ce.setLogData("1000011", new Object[] { product });
			throw ce;
		}

		Document doc;
		try {
			doc = new XmlBuilder(in).getDocument();
		} catch (Exception e) {
			throw new CommunicationException("cannot build xml from product port file (" + filename + ")", e);
		}
		try {
			in.close();
		} catch (IOException e) {
			throw new CommunicationException("cannot close product port file (" + filename + ")", e);
		}
		// Takes the port child of the file's root, the layout writePortFile produces.
		Integer port = new Integer(doc.getRootElement().getChild(ELEMENT_PORT).getText());
		return port.intValue();
	}
}
