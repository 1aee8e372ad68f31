package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The namespace separates this "row" type, and propOrder must list all five fields exactly. The
 * text id fields are stored as strings, just like the values.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "getMetricParentThresholdsTab", propOrder = {"indicatorid", "metricunitstextid", "minvaluetosample", "minvaluetosampleenabled", "minvaluetextid"})
public class JaxbGetMetricParentThresholdsTab extends JaxbRow {
    @XmlElement(name = "INDICATOR_ID", required = true)
    protected String indicatorid;
    @XmlElement(name = "METRIC_UNITS_TEXT_ID", required = true)
    protected String metricunitstextid;
    // The minimum value and its ENABLED flag are separate raw strings. Nothing here enforces that
    // they agree.
    @XmlElement(name = "MIN_VALUE_TO_SAMPLE", required = true)
    protected String minvaluetosample;
    @XmlElement(name = "MIN_VALUE_TO_SAMPLE_ENABLED", required = true)
    protected String minvaluetosampleenabled;
    @XmlElement(name = "MIN_VALUE_TEXT_ID", required = true)
    protected String minvaluetextid;

    /**
     * Gets the value of the indicatorid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getINDICATORID() {
        // Returns the stored text, or null when the element was missing. JAXB itself binds the
        // field directly.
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
     * Gets the value of the metricunitstextid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMETRICUNITSTEXTID() {
        return metricunitstextid;
    }

    /**
     * Sets the value of the metricunitstextid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMETRICUNITSTEXTID(String value) {
        this.metricunitstextid = value;
    }

    /**
     * Gets the value of the minvaluetosample property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMINVALUETOSAMPLE() {
        return minvaluetosample;
    }

    /**
     * Sets the value of the minvaluetosample property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMINVALUETOSAMPLE(String value) {
        this.minvaluetosample = value;
    }

    /**
     * Gets the value of the minvaluetosampleenabled property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMINVALUETOSAMPLEENABLED() {
        return minvaluetosampleenabled;
    }

    /**
     * Sets the value of the minvaluetosampleenabled property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMINVALUETOSAMPLEENABLED(String value) {
        this.minvaluetosampleenabled = value;
    }

    /**
     * Gets the value of the minvaluetextid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMINVALUETEXTID() {
        return minvaluetextid;
    }

    /**
     * Sets the value of the minvaluetextid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMINVALUETEXTID(String value) {
        this.minvaluetextid = value;
    }

}
