package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for row complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="row">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{AlertsMOMSettingsDistributionToProxies}forwardee-name"/>
 *         &lt;element ref="{AlertsMOMSettingsDistributionToProxies}password"/>
 *         &lt;element ref="{AlertsMOMSettingsDistributionToProxies}port"/>
 *         &lt;element ref="{AlertsMOMSettingsDistributionToProxies}guid"/>
 *         &lt;element ref="{AlertsMOMSettingsDistributionToProxies}rule-guid"/>
 *         &lt;element ref="{AlertsMOMSettingsDistributionToProxies}registration-timeout"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "AlertsMOMSettingsDistributionToProxies", propOrder = {
    "forwardeeName",
    "password",
    "port",
    "guid",
    "ruleGuid",
    "registrationTimeout"
})
public class JaxbAlertsMOMSettingsDistributionToProxies
    extends JaxbGetAlertsMOMSettings
{

    // Written with a hyphenated tag name; extends JaxbGetAlertsMOMSettings, so the inherited
    // fields come first in the output.
    @XmlElement(name = "forwardee-name", required = true)
    protected String forwardeeName;
    // Stored and marshalled as plain text; the formatted output will contain it.
    @XmlElement(required = true)
    protected String password;
    // The port is a string, so it is not range-checked.
    @XmlElement(required = true)
    protected String port;
    @XmlElement(required = true)
    protected String guid;
    @XmlElement(name = "rule-guid", required = true)
    protected String ruleGuid;
    // The timeout is kept as a string with no units implied.
    @XmlElement(name = "registration-timeout", required = true)
    protected String registrationTimeout;

    /**
     * Gets the value of the forwardeeName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getForwardeeName() {
        return forwardeeName;
    }

    /**
     * Sets the value of the forwardeeName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setForwardeeName(String value) {
        this.forwardeeName = value;
    }

    /**
     * Gets the value of the password property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the value of the password property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPassword(String value) {
        this.password = value;
    }

    /**
     * Gets the value of the port property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPort() {
        return port;
    }

    /**
     * Sets the value of the port property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPort(String value) {
        this.port = value;
    }

    /**
     * Gets the value of the guid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGuid() {
        return guid;
    }

    /**
     * Sets the value of the guid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGuid(String value) {
        this.guid = value;
    }

    /**
     * Gets the value of the ruleGuid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRuleGuid() {
        return ruleGuid;
    }

    /**
     * Sets the value of the ruleGuid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRuleGuid(String value) {
        this.ruleGuid = value;
    }

    /**
     * Gets the value of the registrationTimeout property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRegistrationTimeout() {
        return registrationTimeout;
    }

    /**
     * Sets the value of the registrationTimeout property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRegistrationTimeout(String value) {
        this.registrationTimeout = value;
    }

}
