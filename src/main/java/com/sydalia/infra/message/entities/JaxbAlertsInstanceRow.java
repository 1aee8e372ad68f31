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
 *     &lt;extension base="{basicInstanceRow_alertsInstance}row">
 *       &lt;sequence>
 *         &lt;element ref="{alertsInstance}SERVER_NAME"/>
 *         &lt;element name="ALERTS_CONNECTED" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="SNMP_CONNECTED" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="DEFAULT_MAIL" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *       &lt;attribute name="type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="group" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="num" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "alertsInstance", propOrder = {
    "servername",
    "alertsconnected",
    "snmpconnected",
    "defaultmail"
})
public class JaxbAlertsInstanceRow
    extends JaxbBasicInstanceRow
{

    // These elements come after the fields inherited from JaxbBasicInstanceRow, in the order set
    // by propOrder.
    @XmlElement(name = "SERVER_NAME", required = true)
    protected String servername;
    // The connection flags are strings; their values are passed through unchanged.
    @XmlElement(name = "ALERTS_CONNECTED", required = true)
    protected String alertsconnected;
    @XmlElement(name = "SNMP_CONNECTED", required = true)
    protected String snmpconnected;
    @XmlElement(name = "DEFAULT_MAIL", required = true)
    protected String defaultmail;

    /**
     * Gets the value of the servername property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSERVERNAME() {
        return servername;
    }

    /**
     * Sets the value of the servername property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSERVERNAME(String value) {
        this.servername = value;
    }

    /**
     * Gets the value of the alertsconnected property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getALERTSCONNECTED() {
        return alertsconnected;
    }

    /**
     * Sets the value of the alertsconnected property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setALERTSCONNECTED(String value) {
        this.alertsconnected = value;
    }

    /**
     * Gets the value of the snmpconnected property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSNMPCONNECTED() {
        return snmpconnected;
    }

    /**
     * Sets the value of the snmpconnected property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSNMPCONNECTED(String value) {
        this.snmpconnected = value;
    }

    /**
     * Gets the value of the defaultmail property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDEFAULTMAIL() {
        return defaultmail;
    }

    /**
     * Sets the value of the defaultmail property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDEFAULTMAIL(String value) {
        this.defaultmail = value;
    }

}
