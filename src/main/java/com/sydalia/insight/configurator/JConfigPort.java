package com.sydalia.insight.configurator;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.InsightXMLException;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * One network port range of an instance, bound to a single IP address; a range spanning several
 * IPs becomes one object per IP.
 */
public class JConfigPort{

	private int iInstanceId;
	private int fromPort;
	private int toPort;
	private String IpAddress;
	private String hostName;
	private String samplingTechnique;
	private String protocol;
	private int ack_delay;
	
	/**
	 * Constructor for class JConfigPort
	 */	
	public JConfigPort(){
		setInstanceId(0);
		setFromPort(0);
		setToPort(0);
		setIpAddress("255.255.255.255");
		setHostName(null);			
		setSamplingTechnique("local");
		setProtocol("normal");
		setAckDelay(200);
	}
	
	/**
	 * Constructor for class JConfigPort - used when parsing the network settings of an instance
	 */
	public JConfigPort(int instance_id, int from_port, int to_port, String ip_address, String host_name, String sampling_technique, String protocol, int ack_delay) {

		setInstanceId(instance_id);
		setFromPort(from_port);
		setToPort(to_port);
		setIpAddress(ip_address);
		setHostName(host_name);
		setSamplingTechnique(sampling_technique);
		setProtocol(protocol);
		setAckDelay(ack_delay);
		

	}
	
	/**
	 * Method returns the instance id
	 * 
	 * @return instance id
	 */	
	public int getInstanceId() {
		return iInstanceId;
	}

	/**
	 * Method sets the instance id
	 * 
	 * @param int instance_id
	 * 
	 */	
	public void setInstanceId(int instance_id) {
		iInstanceId = instance_id;
	}
	
	/**
	 * Returns the from port
	 * 
	 * @return int
	 */	
	public int getFromPort() {
		return fromPort;
	}

	/**
	 * Sets the from port
	 * 
	 * @param int port
	 * 
	 */	
	public void setFromPort(int port) {
		fromPort = port;
	}
	
	/**
	 * Returns the to port
	 * 
	 * @return int
	 */	
	public int getToPort() {
		return toPort;
	}

	/**
	 * Sets the to port
	 * 
	 * @param int port
	 * 
	 */	
	public void setToPort(int port) {
		toPort = port;
	}
	
	/**
	 * Returns the IP address
	 * 
	 * @return String ip address
	 */	
	public String getIpAddress() {
		return IpAddress;
	}

	/**
	 * Sets the IP address
	 * 
	 * @param String ip_address
	 * 
	 */	
	public void setIpAddress(String ip_address) {
		IpAddress = ip_address;
	}

	/**
	 * Returns the host name
	 * 
	 * @return String host_name
	 */	
	public String getHostName() {
		return hostName;
	}

	/**
	 * Sets the host name
	 * 
	 * @param String host name
	 * 
	 */	
	public void setHostName(String host_name) {
		hostName = host_name;
	}

	/**
	 * Returns the sampling technique
	 * 
	 * @return String sampling technique
	 */	
	public String getSamplingTechnique() {
		return samplingTechnique;
	}

	/**
	 * Sets the sampling technique
	 * 
	 * @param String samplingTechnique
	 * 
	 */	
	public void setSamplingTechnique(String samplingTechnique) {
		this.samplingTechnique = samplingTechnique;
	}
	
    /**
     * Returns the port protocol
     * 
     * @return String protocol
     */ 
    public String getProtocol() {
        return protocol;
    }

    /**
     * Sets the port protocol
     * 
     * @param String protocol
     * 
     */ 
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * Returns the port ack delay
     * 
     * @return int ack delay
     */ 
    public int getAckDelay() {
        return ack_delay;
    }
    
    /**
     * Sets the port ack delay
     * 
     * @param int ack_delay
     * 
     */ 
    public void setAckDelay(int ack_delay) {
        this.ack_delay = ack_delay;
    }
    
	/**
	 * Overridden toString method
	 * 
	 * @return String 
	 */
	@Override
	public final String toString() {
		// Tab-separated line starting with "port"; a null host name prints as "null".
		return	"port"+
				"\t" + this.getInstanceId() +
				"\t" + this.getFromPort() + 
				"\t" + this.getToPort() +
				"\t" + this.getIpAddress() +
				"\t" + this.getHostName() +
				"\t" + this.getSamplingTechnique() +
                "\t" + this.getProtocol() +
                "\t" + this.getAckDelay();
	}
	
	/**
	 * Builds the port list of one instance; only instances on host_name or with tech code OT yield
	 * ports.
	 */
	public static List getPortList(String host_name, JConfigInstance i, JConfigXml xmlInstance, List ipList) throws InsightException{
		
		List pList = new ArrayList();
		String xmlInstName = i.getInstanceName();
		String xmlPath = "get/registry/instances/" + i.getTechnology() + "/" + CfgTags.appendXmlPrefix(i.getHostName()) + "/" + CfgTags.appendXmlPrefix(xmlInstName) + "/" + "network";

		// Web instances keep ports under settings/network first; the plain network path is read
		// only when that gives no ports.
		if (i.getTechnology().equalsIgnoreCase("www")) {	//Web
			
			String promPath = "get/registry/instances/" + i.getTechnology() + "/" + CfgTags.appendXmlPrefix(i.getHostName()) + "/" + CfgTags.appendXmlPrefix(xmlInstName) + "/" + "settings" + "/" + "network";
			addPortList(promPath, host_name, i, xmlInstance, ipList, pList);
			if (pList.isEmpty())	// nothing found under <settings>?
				addPortList(xmlPath, host_name, i, xmlInstance, ipList, pList); // try the xmlPath path

		} else {	// any other instance - use the xmlPath path
				addPortList(xmlPath, host_name, i, xmlInstance, ipList, pList);
		}

		return pList;
	}
	
	/**
	 * Appends to pList; on a missing network element or a bad port entry it stops silently and
	 * keeps the ports already added.
	 */
	public static void addPortList(String xmlPath, String host_name, JConfigInstance i, JConfigXml xmlInstance, List ipList, List pList) throws InsightException {
	
		int PORT_NUMBER = 999;
		Element ports = null;
		List remoteIPList = null;
		Iterator portChildrenItr = null;
		Element netElement = null;
		
		try {
			// getElement throws InsightXMLException when a path step is absent, which ends the
			// method through the catch below.
			netElement = xmlInstance.getElement(xmlPath);	
            int ack_delay = 200;    // default ack delay
            String sAck_delay = netElement.getChildTextTrim("ack_delay");
            if (sAck_delay != null) {
                // A non-numeric ack_delay throws NumberFormatException, which the catch does not
                // handle, so it reaches the caller.
                ack_delay = Integer.parseInt(sAck_delay);
            }
            String protocol = netElement.getChildTextTrim("protocol");
            if (protocol == null) {
                protocol = "normal";   // default is normal
            }
			String sampling_technique = null;

			// A local instance uses ipList; an OT instance on another host uses that host's IP
			// list and is sampled remotely.
			if (i.getHostName().equals(host_name))	{// need to create the Port Object for local hosted instances
				sampling_technique = "local";
			} else
				if (i.getTechCode().equalsIgnoreCase("OT"))	{	//Objectives - get ip's list in order to enable remote management of server objectives
					sampling_technique = "remote";
					JConfigHost h = new JConfigHost(i.getHostName(), PORT_NUMBER);

					remoteIPList = h.getHostIPList(xmlInstance);
				} else {	// neither local nor objectives - no ports are created
					return;
				}
			
			ports = netElement.getChild("ports");	// get the PORTS element
			// Ports may sit under a ports child or directly under the network element.
			if (ports != null) {
				portChildrenItr = ports.getChildren().iterator();
			} else
				portChildrenItr = netElement.getChildren().iterator();

			while(portChildrenItr.hasNext()){ // there is at least one port for this instance

				int from_port = 0;
				int to_port = 0;
				
				Element portc = (Element) portChildrenItr.next();
				String thePort = portc.getName();
				// A name like "__8080" is a single port: from and to are both 8080.
				if(thePort.startsWith("__")) {
					thePort = thePort.substring("__".length());
					from_port = Integer.parseInt(thePort);
					to_port = from_port;
				}			
				else if (EnhancedString.lower(thePort).startsWith("child_")) {
					Element portElmRange = portc.getChild("port");
					String portr;
					if(portElmRange != null){
					portr = portElmRange.getValue();
					   from_port = Integer.parseInt(portr);
					} else {
						portElmRange = portc.getChild("from");
						if(portElmRange != null) {
							portr = portElmRange.getValue();
						   from_port = Integer.parseInt(portr);
						}			
					}
					portElmRange = portc.getChild("to");
					if(portElmRange != null){
					portr = portElmRange.getValue();
					   to_port = Integer.parseInt(portr);
					} else{
						to_port = from_port;
					}

					// An inverted range such as from 9000, to 8000 throws, which ends the scan for
					// the whole instance.
					if (from_port > to_port)
						throw new InsightXMLException(StringUtils.replaceParam("3010368", String.valueOf(from_port), String.valueOf(to_port))); 					

				} else {	//invalid sampling technique in sampler
					throw new InsightXMLException(StringUtils.replaceParam("3010369", thePort));			
				}
				
				//Check IP element to see if it overrides the use of all IP's
				boolean blnUseAll = false;
				Element portElm = portc.getChild("ip");
				String allIP = null;
				if(portElm != null){				
					allIP = portElm.getValue();		
					// An ip value with the "__" prefix has the prefix stripped and is used as a
					// literal address, so "__ALL" gives the address "ALL".
					if (allIP.startsWith("__") ){ //cancel use_all
						allIP = allIP.substring("__".length());
					} else
						if (allIP.equalsIgnoreCase("ALL"))		//Use all IP's
							blnUseAll = true;

					if (blnUseAll == false) {
							JConfigPort portLine = new JConfigPort(i.getInstanceId(), from_port, to_port, allIP, i.getHostName(), sampling_technique, protocol, ack_delay);
							pList.add(portLine);
					}
				}
				// With no ip element, or ip "ALL", one port line is made per host IP; an empty IP
				// list yields no lines for this port.
				if ((portElm == null) || (blnUseAll == true)){ //Configuration from the host IP list

					Iterator listIP;

					if (sampling_technique.equals("remote"))
						listIP = remoteIPList.iterator();
					else
						listIP = ipList.iterator();

					while(listIP.hasNext()){ //for every port - every IP address for the host
						String aIP = (String) listIP.next();
						JConfigPort portLine = new JConfigPort(i.getInstanceId(), from_port, to_port, aIP, i.getHostName(), sampling_technique, protocol, ack_delay);
						pList.add(portLine);
					}
				}
			} //while
		} //try 
		catch (InsightXMLException e1) {// missing network element or invalid port definition - stop adding ports
		}
	}
}
