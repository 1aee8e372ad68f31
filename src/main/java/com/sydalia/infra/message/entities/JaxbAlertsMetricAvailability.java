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
 *         &lt;element ref="{alertsMetricAvailability}GROUP_ID"/>
 *         &lt;element ref="{alertsMetricAvailability}GROUP_NAME"/>
 *         &lt;element ref="{alertsMetricAvailability}GROUP_NAME_SORT"/>
 *         &lt;element ref="{alertsMetricAvailability}INDICATOR_ID"/>
 *         &lt;element ref="{alertsMetricAvailability}INDICATOR_NAME"/>
 *         &lt;element ref="{alertsMetricAvailability}INDICATOR_NAME_SORT"/>
 *         &lt;element name="IS_ENABLED" type="{http://www.w3.org/2001/XMLSchema}string"/>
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
@XmlType(name = "row", namespace = "alertsMetricAvailability", propOrder = {
    "groupid",
    "groupname",
    "groupnamesort",
    "indicatorid",
    "indicatorname",
    "indicatornamesort",
    "isenabled"
})
public class JaxbAlertsMetricAvailability
    extends JaxbRow
{

    // Seven elements are written in propOrder sequence; the _SORT fields are separate values from
    // the display names and are not derived from them here.
    @XmlElement(name = "GROUP_ID", required = true)
    protected String groupid;
    @XmlElement(name = "GROUP_NAME", required = true)
    protected String groupname;
    @XmlElement(name = "GROUP_NAME_SORT", required = true)
    protected String groupnamesort;
    @XmlElement(name = "INDICATOR_ID", required = true)
    protected String indicatorid;
    @XmlElement(name = "INDICATOR_NAME", required = true)
    protected String indicatorname;
    @XmlElement(name = "INDICATOR_NAME_SORT", required = true)
    protected String indicatornamesort;
    // IS_ENABLED is a string flag with no boolean conversion.
    @XmlElement(name = "IS_ENABLED", required = true)
    protected String isenabled;

    /**
     * Gets the value of the groupid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGROUPID() {
        return groupid;
    }

    /**
     * Sets the value of the groupid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGROUPID(String value) {
        this.groupid = value;
    }

    /**
     * Gets the value of the groupname property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGROUPNAME() {
        return groupname;
    }

    /**
     * Sets the value of the groupname property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGROUPNAME(String value) {
        this.groupname = value;
    }

    /**
     * Gets the value of the groupnamesort property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGROUPNAMESORT() {
        return groupnamesort;
    }

    /**
     * Sets the value of the groupnamesort property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGROUPNAMESORT(String value) {
        this.groupnamesort = value;
    }

    /**
     * Gets the value of the indicatorid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getINDICATORID() {
        return indicatorid;
    }

    /**
     * Sets the value of the indicatorid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setINDICATORID(String value) {
        this.indicatorid = value;
    }

    /**
     * Gets the value of the indicatorname property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getINDICATORNAME() {
        return indicatorname;
    }

    /**
     * Sets the value of the indicatorname property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setINDICATORNAME(String value) {
        this.indicatorname = value;
    }

    /**
     * Gets the value of the indicatornamesort property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getINDICATORNAMESORT() {
        return indicatornamesort;
    }

    /**
     * Sets the value of the indicatornamesort property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setINDICATORNAMESORT(String value) {
        this.indicatornamesort = value;
    }

    /**
     * Gets the value of the isenabled property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getISENABLED() {
        return isenabled;
    }

    /**
     * Sets the value of the isenabled property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setISENABLED(String value) {
        this.isenabled = value;
    }

}
