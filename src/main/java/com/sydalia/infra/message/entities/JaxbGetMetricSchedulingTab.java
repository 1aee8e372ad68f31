package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Shares the row type name with the other tabs but uses its own namespace, which keeps the schema
 * types from colliding in one JAXB context. Fields bind directly, and propOrder fixes the element
 * order on output.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "getMetricSchedulingTab", propOrder = {
    "instanceid",
    "samplingrate",
    "samplingrateenabled",
    "samplingrateunits",
    "samplingperiod",
    "samplingperiodenabled",
    "samplingperiodunits",
    "isenabled",
    "ignoreplanneddowntime",
    "timingbase",
    "timingbaseenabled",
    "keymetric"
})
public class JaxbGetMetricSchedulingTab extends JaxbRow {

    // All scheduling values are Strings, including the rate and period numbers, so no range or
    // unit check happens here.
    @XmlElement(name = "INSTANCE_ID", required = true)
    protected String instanceid;
    // A rate, its enabled flag and its units are three independent elements; a caller reading the
    // rate must also read the units to interpret the number.
    @XmlElement(name = "SAMPLING_RATE", required = true)
    protected String samplingrate;
    @XmlElement(name = "SAMPLING_RATE_ENABLED", required = true)
    protected String samplingrateenabled;
    @XmlElement(name = "SAMPLING_RATE_UNITS", required = true)
    protected String samplingrateunits;
    // The sampling period follows the same value, flag and units pattern as the rate, and the two
    // are not compared with each other.
    @XmlElement(name = "SAMPLING_PERIOD", required = true)
    protected String samplingperiod;
    @XmlElement(name = "SAMPLING_PERIOD_ENABLED", required = true)
    protected String samplingperiodenabled;
    @XmlElement(name = "SAMPLING_PERIOD_UNITS", required = true)
    protected String samplingperiodunits;
    // Flag elements such as this one carry text rather than a boolean type, so any spelling the
    // sender uses is accepted.
    @XmlElement(name = "IS_ENABLED", required = true)
    protected String isenabled;
    @XmlElement(name = "IGNORE_PLANNED_DOWNTIME", required = true)
    protected String ignoreplanneddowntime;
    // The timing base and its enabled flag are separate, and the class does not require the flag
    // to be set when a base is given.
    @XmlElement(name = "TIMING_BASE", required = true)
    protected String timingbase;
    @XmlElement(name = "TIMING_BASE_ENABLED", required = true)
    protected String timingbaseenabled;
    @XmlElement(name = "KEY_METRIC", required = true)
    protected String keymetric;

    /**
     * Gets the value of the instanceid property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getINSTANCEID() {
        // Returns null if the element was missing, since required is not checked on unmarshalling.
        return instanceid;
    }

    /**
     * Sets the value of the instanceid property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setINSTANCEID(String value) {
        this.instanceid = value;
    }

    /**
     * Gets the value of the samplingrate property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getSAMPLINGRATE() {
        return samplingrate;
    }

    /**
     * Sets the value of the samplingrate property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setSAMPLINGRATE(String value) {
        this.samplingrate = value;
    }

    /**
     * Gets the value of the samplingrateenabled property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getSAMPLINGRATEENABLED() {
        return samplingrateenabled;
    }

    /**
     * Sets the value of the samplingrateenabled property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setSAMPLINGRATEENABLED(String value) {
        this.samplingrateenabled = value;
    }

    /**
     * Gets the value of the samplingrateunits property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getSAMPLINGRATEUNITS() {
        return samplingrateunits;
    }

    /**
     * Sets the value of the samplingrateunits property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setSAMPLINGRATEUNITS(String value) {
        this.samplingrateunits = value;
    }

    /**
     * Gets the value of the samplingperiod property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getSAMPLINGPERIOD() {
        return samplingperiod;
    }

    /**
     * Sets the value of the samplingperiod property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setSAMPLINGPERIOD(String value) {
        this.samplingperiod = value;
    }

    /**
     * Gets the value of the samplingperiodenabled property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getSAMPLINGPERIODENABLED() {
        return samplingperiodenabled;
    }

    /**
     * Sets the value of the samplingperiodenabled property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setSAMPLINGPERIODENABLED(String value) {
        this.samplingperiodenabled = value;
    }

    /**
     * Gets the value of the samplingperiodunits property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getSAMPLINGPERIODUNITS() {
        return samplingperiodunits;
    }

    /**
     * Sets the value of the samplingperiodunits property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setSAMPLINGPERIODUNITS(String value) {
        this.samplingperiodunits = value;
    }

    /**
     * Gets the value of the isenabled property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getISENABLED() {
        return isenabled;
    }

    /**
     * Sets the value of the isenabled property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setISENABLED(String value) {
        this.isenabled = value;
    }

    /**
     * Gets the value of the ignoreplanneddowntime property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getIGNOREPLANNEDDOWNTIME() {
        return ignoreplanneddowntime;
    }

    /**
     * Sets the value of the ignoreplanneddowntime property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setIGNOREPLANNEDDOWNTIME(String value) {
        this.ignoreplanneddowntime = value;
    }

    /**
     * Gets the value of the timingbase property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTIMINGBASE() {
        return timingbase;
    }

    /**
     * Sets the value of the timingbase property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setTIMINGBASE(String value) {
        this.timingbase = value;
    }

    /**
     * Gets the value of the timingbaseenabled property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTIMINGBASEENABLED() {
        return timingbaseenabled;
    }

    /**
     * Sets the value of the timingbaseenabled property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setTIMINGBASEENABLED(String value) {
        this.timingbaseenabled = value;
    }

    /**
     * Gets the value of the keymetric property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getKEYMETRIC() {
        return keymetric;
    }

    /**
     * Sets the value of the keymetric property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setKEYMETRIC(String value) {
        this.keymetric = value;
    }

}
