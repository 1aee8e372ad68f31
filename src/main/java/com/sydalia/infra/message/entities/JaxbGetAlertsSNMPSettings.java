package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The ports are Strings, so a non-numeric port passes through binding without error.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "getAlertsSNMPSettings", propOrder = { "runsnmp", "snmptraphost", "snmptrapport", "snmpport" })
public class JaxbGetAlertsSNMPSettings extends JaxbRow {

    @XmlElement(name = "RUN_SNMP", required = true)
    protected String runsnmp;
    @XmlElement(name = "SNMP_TRAP_HOST", required = true)
    protected String snmptraphost;
    // The trap port and the SNMP port are separate elements. Their order in propOrder decides
    // where each one is written.
    @XmlElement(name = "SNMP_TRAP_PORT", required = true)
    protected String snmptrapport;
    @XmlElement(name = "SNMP_PORT", required = true)
    protected String snmpport;

    /**
     * Gets the value of the runsnmp property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRUNSNMP() {
        return runsnmp;
    }

    /**
     * Sets the value of the runsnmp property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRUNSNMP(String value) {
        this.runsnmp = value;
    }

    /**
     * Gets the value of the snmptraphost property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSNMPTRAPHOST() {
        return snmptraphost;
    }

    /**
     * Sets the value of the snmptraphost property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSNMPTRAPHOST(String value) {
        this.snmptraphost = value;
    }

    /**
     * Gets the value of the snmptrapport property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSNMPTRAPPORT() {
        return snmptrapport;
    }

    /**
     * Sets the value of the snmptrapport property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSNMPTRAPPORT(String value) {
        this.snmptrapport = value;
    }

    /**
     * Gets the value of the snmpport property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSNMPPORT() {
        return snmpport;
    }

    /**
     * Sets the value of the snmpport property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSNMPPORT(String value) {
        this.snmpport = value;
    }

}
