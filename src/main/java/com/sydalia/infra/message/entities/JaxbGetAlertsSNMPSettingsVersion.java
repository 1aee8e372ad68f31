package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This mirrors the trap version row, but for SNMP_VERSION, in its own namespace.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "getAlertsSNMPSettingsVersion", propOrder = { "snmpversion" })
public class JaxbGetAlertsSNMPSettingsVersion extends JaxbRow {

    @XmlElement(name = "SNMP_VERSION", required = true)
    protected String snmpversion;
    @XmlAttribute(name = "default", required = true)
    protected String _default;

    /**
     * Gets the value of the snmpversion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSNMPVERSION() {
        return snmpversion;
    }

    /**
     * Sets the value of the snmpversion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSNMPVERSION(String value) {
        this.snmpversion = value;
    }

    /**
     * Gets the value of the default property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDefault() {
        return _default;
    }

    /**
     * Sets the value of the default property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDefault(String value) {
        this._default = value;
    }

}
