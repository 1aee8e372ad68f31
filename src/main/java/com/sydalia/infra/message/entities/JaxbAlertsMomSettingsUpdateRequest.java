package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The type name and namespace give this request its own XML type, separate from the base request's
 * namespace. It is listed in the base class's XmlSeeAlso, so the context knows it as a subtype
 * when only the base is bound.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "alertsMomSettingsUpdateRequest", namespace = "updateAlertsMOMSettings")
public class JaxbAlertsMomSettingsUpdateRequest
    extends JaxbAlertsSimpleRequest 
{

    /**
     * All settings travel as attributes, not elements, so the order of these fields does not
     * affect the output. Every value is a String, including flags, ports, timeouts and status, so
     * validation and conversion happen outside this class.
     */
    @XmlAttribute(name = "run_mom", required = true)
    protected String runMom;
    @XmlAttribute(name = "mom_server", required = true)
    protected String momServer;
    @XmlAttribute(name = "mom_user_name", required = true)
    protected String momUserName;
    /**
     * The password is held and serialized as plain text in an attribute, exactly as set.
     */
    @XmlAttribute(name = "mom_user_password", required = true)
    protected String momUserPassword;
    @XmlAttribute(name = "mom_domain", required = true)
    protected String momDomain;
    /**
     * Attribute names mix underscores and hyphens; the exact spelling is part of the wire format
     * and must match the other side.
     */
    @XmlAttribute(name = "forwardee-name", required = true)
    protected String forwardeeName;
    /**
     * With no name given, the attribute name defaults to the field name, so renaming this field
     * renames the attribute.
     */
    @XmlAttribute(required = true)
    protected String port;
    @XmlAttribute(required = true)
    protected String guid;
    @XmlAttribute(required = true)
    protected String status;
    @XmlAttribute(name = "rule-guid", required = true)
    protected String ruleGuid;
    /**
     * Kept as a String; any unit or range for the timeout is applied by whoever reads it.
     */
    @XmlAttribute(name = "registration-timeout", required = true)
    protected String registrationTimeout;

    /**
     * Gets the value of the runMom property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getRunMom() {
        return runMom;
    }

    /**
     * Sets the value of the runMom property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setRunMom(String value) {
        this.runMom = value;
    }

    /**
     * Gets the value of the momServer property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getMomServer() {
        return momServer;
    }

    /**
     * Sets the value of the momServer property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setMomServer(String value) {
        this.momServer = value;
    }

    /**
     * Gets the value of the momUserName property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getMomUserName() {
        return momUserName;
    }

    /**
     * Sets the value of the momUserName property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setMomUserName(String value) {
        this.momUserName = value;
    }

    /**
     * Gets the value of the momUserPassword property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getMomUserPassword() {
        return momUserPassword;
    }

    /**
     * Sets the value of the momUserPassword property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setMomUserPassword(String value) {
        this.momUserPassword = value;
    }

    /**
     * Gets the value of the momDomain property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getMomDomain() {
        return momDomain;
    }

    /**
     * Sets the value of the momDomain property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setMomDomain(String value) {
        this.momDomain = value;
    }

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
     * Gets the value of the status property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setStatus(String value) {
        this.status = value;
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
