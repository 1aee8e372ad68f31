package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB binds the fields below directly, so renaming a getter or setter does not
 * change the XML, but renaming a field without its annotation name does. The propOrder lists field
 * names, not element names, and fixes the order of child elements on output.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "alertsMetricForOperation", propOrder = {
    "groupid",
    "groupname",
    "groupnamesort",
    "indicatorid",
    "indicatorname",
    "indicatornamesort",
    "foroperation",
    "details"
})
public class JaxbAlertsMetricForOperation
    extends JaxbRow 
{

    // Every element here is a String even where the name suggests an id, so numeric parsing is
    // left to the caller. The required flag shapes the generated schema; JAXB does not reject a
    // missing element while unmarshalling, so the field can still be null.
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
    // The sort variants travel alongside the display names as separate elements; nothing in this
    // class derives one from the other, so both must be set.
    @XmlElement(name = "INDICATOR_NAME_SORT", required = true)
    protected String indicatornamesort;
    // The element name FOR_OPERATION differs from the field name only by the underscore; a new
    // field must keep the same pairing or propOrder and the XML drift apart.
    @XmlElement(name = "FOR_OPERATION", required = true)
    protected String foroperation;
    @XmlElement(name = "DETAILS", required = true)
    protected String details;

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
     * Gets the value of the foroperation property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getFOROPERATION() {
        return foroperation;
    }

    /**
     * Sets the value of the foroperation property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setFOROPERATION(String value) {
        this.foroperation = value;
    }

    /**
     * Gets the value of the details property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getDETAILS() {
        return details;
    }

    /**
     * Sets the value of the details property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDETAILS(String value) {
        this.details = value;
    }

}
