/*
 * Read-only record of a host's id, name, port, platform flavor, operating system, version and bit
 * width, with a readable toString and a Properties view of the same data.
 */
package com.sydalia.autodiscovery.topology;

import java.util.Properties;

/**
 * A POJO representing a host as appears in the i3 database.
 * Known as ServerZone.
 */
public class I3Host {
	private Integer m_hostId;// may be null
	private String m_hostName;
	private int m_port;
	private String m_platformFlavor;
	private String m_os;
	private String m_version;
	private String m_bits;
	
	protected I3Host(String hostName, int port, String platformFlavor, String os,String version, String bits) {
		// The shorter constructor leaves the host id null.
		this(null,hostName, port, platformFlavor, os, version, bits);
	}

	protected I3Host(Integer hostId,String hostName, int port, String platformFlavor,String os, String version, String bits) {
		
		m_hostId = hostId;
		m_hostName = hostName;
		m_port = port;
		m_platformFlavor = platformFlavor;
		m_version = version;
		m_bits = bits;
		m_os =os;
	}
	
	public String getHostName() {
		return m_hostName;
	}
	public Integer getHostId() {
		return m_hostId;
	}
	public int getPort() {
		return m_port;
	}
	public String getPlatformFlavor() {
		return m_platformFlavor;
	}
	public String getBits() {
		return m_bits;
	}
	public String getVersion() {
		return m_version;
	}

	public String getOs() {
		return m_os;
	}

	public String toString(){
		return "host: "+m_hostName+" port: "+m_port+" platform flavor: "+m_platformFlavor+" flavor os:"+m_os+" version: "+m_version+" bits: "+m_bits;
	}
	/**
	 * returns a {@link Properties} object describing this I3 host.
	 * @return a {@link Properties} object describing this I3 host.
	 */
	public Properties getI3HostProperties(){
		Properties properties = new Properties();
		// Properties extends Hashtable and rejects null values, so the id is added only when
		// present; the other string fields must be non-null here or put throws
		// NullPointerException.
		if(m_hostId!=null){
			properties.put("Host id", m_hostId);
		}
		properties.put("Host name", m_hostName);
		// The port is stored as text, e.g. 8080 becomes "8080", while the id stays an Integer.
		properties.put("Port", m_port+"");
		properties.put("Platform Flavor", m_platformFlavor);
		properties.put("Platform Flavor OS", m_os);
		properties.put("Version", m_version);
		properties.put("Bits number", m_bits);
		
		return properties;
	}
}
