package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One license row. Its own three fields follow the inherited entity fields in the output.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "AdminDashboardLicense", propOrder = {
    "serverName",
    "agentLong",
    "feature"
})
public class JaxbDashboardLicense extends JaxbDashboardEntity{

    // This shadows no base field, because the base has no serverName. Each subclass declares its
    // own copy of the field.
    @XmlElement(required = true)
    protected String serverName;
    // This uses the same element name as in the agent row, but the two are separate fields in
    // separate types.
    @XmlElement(required = true)
    protected String agentLong;
    @XmlElement(required = true)
    protected String feature;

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
     * Gets the value of the feature property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFeature() {
        return feature;
    }

    /**
     * Sets the value of the feature property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFeature(String value) {
        this.feature = value;
    }

}
