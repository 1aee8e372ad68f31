package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * All six scheduling settings are Strings, so sample rates and periods are not parsed or validated
 * here. propOrder fixes the order the elements are written in, and it must list every field.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "updateMetricSchedulingSettings",
        propOrder = {"isImportant", "isEnabled", "ignorePlannedDowntime", "sampleRate", "timingBase", "samplePeriod"})
public class JaxbMetricSchedulingTab
        extends JaxbAlertsSettingsTab {

    @XmlElement(name = "is_important", required = true)
    protected String isImportant;
    // The element name is_enabled uses an underscore, which differs from the hyphenated names used
    // in the threshold tabs. It must match the incoming XML exactly.
    @XmlElement(name = "is_enabled", required = true)
    protected String isEnabled;
    @XmlElement(name = "ignore_planned_downtime", required = true)
    protected String ignorePlannedDowntime;
    // Sample rate, timing base and sample period are stored as raw text. A value that is empty or
    // not numeric is accepted here without complaint.
    @XmlElement(name = "sample_rate", required = true)
    protected String sampleRate;
    @XmlElement(name = "timing_base", required = true)
    protected String timingBase;
    @XmlElement(name = "sample_period", required = true)
    protected String samplePeriod;

    /**
     * Gets the value of the isImportant property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getIsImportant() {
        return isImportant;
    }

    /**
     * Sets the value of the isImportant property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setIsImportant(String value) {
        this.isImportant = value;
    }

    /**
     * Gets the value of the isEnabled property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getIsEnabled() {
        return isEnabled;
    }

    /**
     * Sets the value of the isEnabled property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setIsEnabled(String value) {
        this.isEnabled = value;
    }

    /**
     * Gets the value of the ignorePlannedDowntime property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getIgnorePlannedDowntime() {
        return ignorePlannedDowntime;
    }

    /**
     * Sets the value of the ignorePlannedDowntime property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setIgnorePlannedDowntime(String value) {
        this.ignorePlannedDowntime = value;
    }

    /**
     * Gets the value of the sampleRate property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSampleRate() {
        return sampleRate;
    }

    /**
     * Sets the value of the sampleRate property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSampleRate(String value) {
        this.sampleRate = value;
    }

    /**
     * Gets the value of the timingBase property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getTimingBase() {
        return timingBase;
    }

    /**
     * Sets the value of the timingBase property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setTimingBase(String value) {
        this.timingBase = value;
    }

    /**
     * Gets the value of the samplePeriod property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSamplePeriod() {
        return samplePeriod;
    }

    /**
     * Sets the value of the samplePeriod property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSamplePeriod(String value) {
        this.samplePeriod = value;
    }

}
