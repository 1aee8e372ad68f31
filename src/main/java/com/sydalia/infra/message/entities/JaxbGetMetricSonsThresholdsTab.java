package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Describes a child indicator row, keyed by an indicator id and name rather than an instance id as
 * in the regular thresholds row. Its namespace keeps this row type apart from the others of the
 * same name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "getMetricSonsThresholdsTab", propOrder = {
    "indicatorid",
    "indicatorname",
    "isenabled",
    "warningthreshold",
    "warningthresholdenabled",
    "criticalthreshold",
    "criticalthresholdenabled",
    "minthreshold",
    "maxthreshold",
    "includelist",
    "includelistenabled",
    "excludelist",
    "excludelistenabled"
})
public class JaxbGetMetricSonsThresholdsTab extends JaxbRow {

    // The id is a String here, so numeric ordering or equality on it is textual unless the caller
    // parses it.
    @XmlElement(name = "INDICATOR_ID", required = true)
    protected String indicatorid;
    @XmlElement(name = "INDICATOR_NAME", required = true)
    protected String indicatorname;
    // This row carries its own enabled flag in addition to the per-threshold flags, and nothing
    // here states which of them takes precedence.
    @XmlElement(name = "IS_ENABLED", required = true)
    protected String isenabled;
    @XmlElement(name = "WARNING_THRESHOLD", required = true)
    protected String warningthreshold;
    @XmlElement(name = "WARNING_THRESHOLD_ENABLED", required = true)
    protected String warningthresholdenabled;
    @XmlElement(name = "CRITICAL_THRESHOLD", required = true)
    protected String criticalthreshold;
    @XmlElement(name = "CRITICAL_THRESHOLD_ENABLED", required = true)
    protected String criticalthresholdenabled;
    // Minimum and maximum bounds are stored as given and never checked against the warning or
    // critical values.
    @XmlElement(name = "MIN_THRESHOLD", required = true)
    protected String minthreshold;
    @XmlElement(name = "MAX_THRESHOLD", required = true)
    protected String maxthreshold;
    // The list elements and their flags are kept as raw Strings, in the order fixed by propOrder.
    @XmlElement(name = "INCLUDE_LIST", required = true)
    protected String includelist;
    @XmlElement(name = "INCLUDE_LIST_ENABLED", required = true)
    protected String includelistenabled;
    @XmlElement(name = "EXCLUDE_LIST", required = true)
    protected String excludelist;
    @XmlElement(name = "EXCLUDE_LIST_ENABLED", required = true)
    protected String excludelistenabled;

    /**
     * Gets the value of the indicatorid property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getINDICATORID() {
        // Returns null when the element was absent from the message.
        return indicatorid;
    }

    /**
     * Sets the value of the indicatorid property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setINDICATORID(String value) {
        this.indicatorid = value;
    }

    /**
     * Gets the value of the indicatorname property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getINDICATORNAME() {
        return indicatorname;
    }

    /**
     * Sets the value of the indicatorname property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setINDICATORNAME(String value) {
        this.indicatorname = value;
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
     * Gets the value of the warningthreshold property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getWARNINGTHRESHOLD() {
        return warningthreshold;
    }

    /**
     * Sets the value of the warningthreshold property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setWARNINGTHRESHOLD(String value) {
        this.warningthreshold = value;
    }

    /**
     * Gets the value of the warningthresholdenabled property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getWARNINGTHRESHOLDENABLED() {
        return warningthresholdenabled;
    }

    /**
     * Sets the value of the warningthresholdenabled property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setWARNINGTHRESHOLDENABLED(String value) {
        this.warningthresholdenabled = value;
    }

    /**
     * Gets the value of the criticalthreshold property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getCRITICALTHRESHOLD() {
        return criticalthreshold;
    }

    /**
     * Sets the value of the criticalthreshold property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setCRITICALTHRESHOLD(String value) {
        this.criticalthreshold = value;
    }

    /**
     * Gets the value of the criticalthresholdenabled property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getCRITICALTHRESHOLDENABLED() {
        return criticalthresholdenabled;
    }

    /**
     * Sets the value of the criticalthresholdenabled property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setCRITICALTHRESHOLDENABLED(String value) {
        this.criticalthresholdenabled = value;
    }

    /**
     * Gets the value of the minthreshold property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getMINTHRESHOLD() {
        return minthreshold;
    }

    /**
     * Sets the value of the minthreshold property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setMINTHRESHOLD(String value) {
        this.minthreshold = value;
    }

    /**
     * Gets the value of the maxthreshold property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getMAXTHRESHOLD() {
        return maxthreshold;
    }

    /**
     * Sets the value of the maxthreshold property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setMAXTHRESHOLD(String value) {
        this.maxthreshold = value;
    }

    /**
     * Gets the value of the includelist property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getINCLUDELIST() {
        return includelist;
    }

    /**
     * Sets the value of the includelist property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setINCLUDELIST(String value) {
        this.includelist = value;
    }

    /**
     * Gets the value of the includelistenabled property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getINCLUDELISTENABLED() {
        return includelistenabled;
    }

    /**
     * Sets the value of the includelistenabled property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setINCLUDELISTENABLED(String value) {
        this.includelistenabled = value;
    }

    /**
     * Gets the value of the excludelist property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getEXCLUDELIST() {
        return excludelist;
    }

    /**
     * Sets the value of the excludelist property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setEXCLUDELIST(String value) {
        this.excludelist = value;
    }

    /**
     * Gets the value of the excludelistenabled property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getEXCLUDELISTENABLED() {
        return excludelistenabled;
    }

    /**
     * Sets the value of the excludelistenabled property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setEXCLUDELISTENABLED(String value) {
        this.excludelistenabled = value;
    }

}
