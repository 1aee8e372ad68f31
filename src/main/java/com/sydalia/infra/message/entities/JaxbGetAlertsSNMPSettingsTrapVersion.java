package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The trap version element and the default attribute are both required strings. The leading
 * underscore avoids the Java keyword default.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "getAlertsSNMPSettingsTrapVersion", propOrder = { "snmptrapversion" })
public class JaxbGetAlertsSNMPSettingsTrapVersion extends JaxbRow {

    @XmlElement(name = "SNMP_TRAP_VERSION", required = true)
    protected String snmptrapversion;
    @XmlAttribute(name = "default", required = true)
    protected String _default;

    /**
     * Gets the value of the snmptrapversion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSNMPTRAPVERSION() {
        return snmptrapversion;
    }

    /**
     * Sets the value of the snmptrapversion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSNMPTRAPVERSION(String value) {
        this.snmptrapversion = value;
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
