package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One process row. The inherited entity fields come first, then these nine fields in propOrder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "AdminDashboardProcess", propOrder = {
    "nodeID",
    "processID",
    "instanceID",
    "instanceName",
    "serverName",
    "product",
    "process",
    "jobGroupID",
    "timestamp"
})
public class JaxbDashboardProcess extends JaxbDashboardEntity{

    // The int IDs are primitives and are always marshalled. A missing element reads as 0, so a 0
    // may mean either an absent ID or a real zero.
    protected int nodeID;
    protected int processID;
    protected int instanceID;
    @XmlElement(required = true)
    protected String instanceName;
    @XmlElement(required = true)
    protected String serverName;
    @XmlElement(required = true)
    protected String product;
    @XmlElement(required = true)
    protected String process;
    // The job group ID sits between the string fields in propOrder. Its place there, not its place
    // in the source, fixes where it appears in the XML.
    protected int jobGroupID;
    // The timestamp is kept as raw text. Nothing here parses or validates it.
    @XmlElement(required = true)
    protected String timestamp;

    /**
     * Gets the value of the nodeID property.
     * 
     */
    public int getNodeID() {
        return nodeID;
    }

    /**
     * Sets the value of the nodeID property.
     * 
     */
    public void setNodeID(int value) {
        this.nodeID = value;
    }

    /**
     * Gets the value of the processID property.
     * 
     */
    public int getProcessID() {
        return processID;
    }

    /**
     * Sets the value of the processID property.
     * 
     */
    public void setProcessID(int value) {
        this.processID = value;
    }

    /**
     * Gets the value of the instanceID property.
     * 
     */
    public int getInstanceID() {
        return instanceID;
    }

    /**
     * Sets the value of the instanceID property.
     * 
     */
    public void setInstanceID(int value) {
        this.instanceID = value;
    }

    /**
     * Gets the value of the instanceName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInstanceName() {
        return instanceName;
    }

    /**
     * Sets the value of the instanceName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInstanceName(String value) {
        this.instanceName = value;
    }

    /**
     * Gets the value of the serverName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getServerName() {
        return serverName;
    }

    /**
     * Sets the value of the serverName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setServerName(String value) {
        this.serverName = value;
    }

    /**
     * Gets the value of the product property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProduct() {
        return product;
    }

    /**
     * Sets the value of the product property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProduct(String value) {
        this.product = value;
    }

    /**
     * Gets the value of the process property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProcess() {
        return process;
    }

    /**
     * Sets the value of the process property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProcess(String value) {
        this.process = value;
    }

    /**
     * Gets the value of the jobGroupID property.
     * 
     */
    public int getJobGroupID() {
        return jobGroupID;
    }

    /**
     * Sets the value of the jobGroupID property.
     * 
     */
    public void setJobGroupID(int value) {
        this.jobGroupID = value;
    }

    /**
     * Gets the value of the timestamp property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Sets the value of the timestamp property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTimestamp(String value) {
        this.timestamp = value;
    }

}
