package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "alertsSnmpSettingsUpdateRequest", namespace = "updateAlertsSNMPSettings")
public class JaxbAlertsSnmpSettingsUpdateRequest
    extends JaxbAlertsSimpleRequest 
{

    @XmlAttribute(name = "run_snmp", required = true)
    protected String runSnmp;
    @XmlAttribute(name = "snmp_trap_host", required = true)
    protected String snmpTrapHost;
    @XmlAttribute(name = "snmp_trap_port", required = true)
    protected String snmpTrapPort;
    @XmlAttribute(name = "snmp_trap_version", required = true)
    protected String snmpTrapVersion;
    @XmlAttribute(name = "snmp_port", required = true)
    protected String snmpPort;
    @XmlAttribute(name = "snmp_version", required = true)
    protected String snmpVersion;

    /**
     * Gets the value of the runSnmp property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getRunSnmp() {
        return runSnmp;
    }

    /**
     * Sets the value of the runSnmp property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setRunSnmp(String value) {
        this.runSnmp = value;
    }

    /**
     * Gets the value of the snmpTrapHost property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSnmpTrapHost() {
        return snmpTrapHost;
    }

    /**
     * Sets the value of the snmpTrapHost property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSnmpTrapHost(String value) {
        this.snmpTrapHost = value;
    }

    /**
     * Gets the value of the snmpTrapPort property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSnmpTrapPort() {
        return snmpTrapPort;
    }

    /**
     * Sets the value of the snmpTrapPort property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSnmpTrapPort(String value) {
        this.snmpTrapPort = value;
    }

    /**
     * Gets the value of the snmpTrapVersion property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSnmpTrapVersion() {
        return snmpTrapVersion;
    }

    /**
     * Sets the value of the snmpTrapVersion property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSnmpTrapVersion(String value) {
        this.snmpTrapVersion = value;
    }

    /**
     * Gets the value of the snmpPort property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSnmpPort() {
        return snmpPort;
    }

    /**
     * Sets the value of the snmpPort property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSnmpPort(String value) {
        this.snmpPort = value;
    }

    /**
     * Gets the value of the snmpVersion property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSnmpVersion() {
        return snmpVersion;
    }

    /**
     * Sets the value of the snmpVersion property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSnmpVersion(String value) {
        this.snmpVersion = value;
    }

}
