package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One agent row on the admin dashboard. It extends the shared dashboard entity, so the common
 * status and criticality fields come before these in the output.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "AdminDashboardAgent", propOrder = {
    "nodeID",
    "agentLong",
    "instanceName",
    "serverName",
    "environments",
    "product",
    "installationCode",
    "key",
    "detailedDescription"
})
public class JaxbDashboardAgent extends JaxbDashboardEntity{

    // This is a primitive int, so it is always emitted, and an absent element reads back as 0.
    protected int nodeID;
    // The element name is the field name, agentLong. Renaming the field renames the XML element
    // and must then also change in propOrder.
    @XmlElement(required = true)
    protected String agentLong;
    @XmlElement(required = true)
    protected String instanceName;
    @XmlElement(required = true)
    protected String serverName;
    @XmlElement(required = true)
    protected String environments;
    @XmlElement(required = true)
    protected String product;
    @XmlElement(required = true)
    protected String installationCode;
    // The key is bound as a plain string. Nothing here checks its format or uniqueness across
    // rows.
    @XmlElement(required = true)
    protected String key;
    // This is the last field in propOrder, so it is marshalled last. Reordering propOrder changes
    // the element order that readers of the XML see.
    @XmlElement(required = true)
    protected String detailedDescription;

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
     * Gets the value of the agentLong property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAgentLong() {
        return agentLong;
    }

    /**
     * Sets the value of the agentLong property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAgentLong(String value) {
        this.agentLong = value;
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
     * Gets the value of the environments property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEnvironments() {
        return environments;
    }

    /**
     * Sets the value of the environments property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEnvironments(String value) {
        this.environments = value;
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
     * Gets the value of the installationCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInstallationCode() {
        return installationCode;
    }

    /**
     * Sets the value of the installationCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInstallationCode(String value) {
        this.installationCode = value;
    }

    /**
     * Gets the value of the key property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKey() {
        return key;
    }

    /**
     * Sets the value of the key property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKey(String value) {
        this.key = value;
    }

    /**
     * Gets the value of the detailedDescription property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDetailedDescription() {
        return detailedDescription;
    }

    /**
     * Sets the value of the detailedDescription property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDetailedDescription(String value) {
        this.detailedDescription = value;
    }

}
