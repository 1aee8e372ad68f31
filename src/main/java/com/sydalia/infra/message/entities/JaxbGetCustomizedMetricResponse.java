package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * All four values, including the IDs, are kept as Strings in the order group, indicator ID, name,
 * then type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "getCustomizedMetricResponse", propOrder = { "groupid", "indicatorid", "indicatorname", "indicatortype" })
public class JaxbGetCustomizedMetricResponse extends JaxbRow {

    // IDs stay as text, so leading zeros or non-numeric values come through unchanged.
    @XmlElement(name = "GROUP_ID", required = true)
    protected String groupid;
    @XmlElement(name = "INDICATOR_ID", required = true)
    protected String indicatorid;
    @XmlElement(name = "INDICATOR_NAME", required = true)
    protected String indicatorname;
    @XmlElement(name = "INDICATOR_TYPE", required = true)
    protected String indicatortype;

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
     * Gets the value of the indicatortype property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getINDICATORTYPE() {
        return indicatortype;
    }

    /**
     * Sets the value of the indicatortype property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setINDICATORTYPE(String value) {
        this.indicatortype = value;
    }

}
