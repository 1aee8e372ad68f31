package com.sydalia.autodiscovery.topology;

import com.sydalia.autodiscovery.shared.util.XMLWriteSerializable;

import java.util.Map;
import java.util.TreeMap;

import org.jdom.Element;

/**
 * An instance of a product (database, web server, process, service...) detected on a server.
 * Everything detected about it is held in its properties (e.g. instanceName, productName, homeDir,
 * version, ports).
 */
public class Instance extends AbstractTopologyEntity implements XMLWriteSerializable, Comparable<Instance> {

	private static final long serialVersionUID = 2177386091125046510L;
	private static final String INSTANCE = "instance";
	private static final String INSTANCE_NAME = "instanceName";
	private String m_serverName;

	/**
	 * An instance is created when it is detected on its server, so it is fully discovered.
	 * @param serverName	the name of the server the instance resides on
	 */
	public Instance(String serverName) {
		super(DiscoveryStatus.FULL);
		m_serverName = serverName;
	}

	@Override
	public Type getType() {
		return Type.INSTANCE;
	}

	@Override
	public String getServerName() {
		return m_serverName;
	}

	/**
	 * @return the instance properties, a set property joined into one value
	 */
	public Map<String,String> getProperties() {
		return getEntityProperties();
	}

	/**
	 * Builds an instance element with one child element per property, in property name order,
	 * e.g. &lt;instance&gt;&lt;homeDir&gt;/opt/app&lt;/homeDir&gt;&lt;instanceName&gt;app1&lt;/instanceName&gt;&lt;/instance&gt;
	 */
	public Element toElement() {
		Element instanceElement = new Element(INSTANCE);
		Map<String,String> sortedProperties = new TreeMap<String,String>(getEntityProperties());
		for(Map.Entry<String,String> entry : sortedProperties.entrySet()) {
			Element propertyElement = new Element(entry.getKey());
			propertyElement.setText(entry.getValue());
			instanceElement.addContent(propertyElement);
		}
		return instanceElement;
	}

	/**
	 * Orders instances by instance name (instances without a name first), then by their
	 * properties.
	 */
	public int compareTo(Instance other) {
		String name = getProperty(INSTANCE_NAME);
		String otherName = other.getProperty(INSTANCE_NAME);
		int rc;
		if(name == null) {
			rc = (otherName == null) ? 0 : -1;
		} else if(otherName == null) {
			rc = 1;
		} else {
			rc = name.compareTo(otherName);
		}
		if(rc == 0) {
			rc = new TreeMap<String,String>(getEntityProperties()).toString().compareTo(
					new TreeMap<String,String>(other.getEntityProperties()).toString());
		}
		return rc;
	}

	@Override
	public String toString() {
		return "Instance: server name:"+m_serverName+" properties:"+new TreeMap<String,String>(getEntityProperties());
	}
}
