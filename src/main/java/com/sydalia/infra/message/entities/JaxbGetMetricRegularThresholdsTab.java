package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binds this row by fields, not getters, so the setters are never called while unmarshalling
 * and renaming a field changes nothing on the wire as long as its XmlElement name stays. The
 * propOrder list must name every mapped field exactly once; leaving one out or adding an unknown
 * name makes JAXB context creation fail.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "getMetricRegularThresholdsTab", propOrder = {
    "instanceid",
    "indicatortype",
    "warningthreshold",
    "warningthresholdenabled",
    "criticalthreshold",
    "criticalthresholdenabled",
    "metricunitstextid",
    "minthreshold",
    "maxthreshold",
    "includelist",
    "includelistenabled",
    "excludelist",
    "excludelistenabled",
    "minvaluetosample",
    "minvaluetosampleenabled",
    "minvaluetextid"
})
public class JaxbGetMetricRegularThresholdsTab extends JaxbRow {

    // Every value here is kept as a String, so thresholds, flags and identifiers arrive unparsed;
    // callers must convert them and decide what an empty or malformed value means.
    @XmlElement(name = "INSTANCE_ID", required = true)
    protected String instanceid;
    // The element names are upper case with underscores while the Java names are lower case
    // without them, so the explicit name is what matches the incoming row; dropping it would bind
    // to the lower-case name instead.
    @XmlElement(name = "INDICATOR_TYPE", required = true)
    protected String indicatortype;
    @XmlElement(name = "WARNING_THRESHOLD", required = true)
    protected String warningthreshold;
    // Each enabled flag travels as its own String next to the value it governs, and nothing in
    // this class ties the two together or checks that the flag holds a boolean text.
    @XmlElement(name = "WARNING_THRESHOLD_ENABLED", required = true)
    protected String warningthresholdenabled;
    @XmlElement(name = "CRITICAL_THRESHOLD", required = true)
    protected String criticalthreshold;
    @XmlElement(name = "CRITICAL_THRESHOLD_ENABLED", required = true)
    protected String criticalthresholdenabled;
    @XmlElement(name = "METRIC_UNITS_TEXT_ID", required = true)
    protected String metricunitstextid;
    // Minimum and maximum thresholds are not compared here, so a row with the minimum above the
    // maximum is accepted as it stands.
    @XmlElement(name = "MIN_THRESHOLD", required = true)
    protected String minthreshold;
    @XmlElement(name = "MAX_THRESHOLD", required = true)
    protected String maxthreshold;
    // The include and exclude lists are single Strings; any separator inside them is interpreted
    // by callers, not by this binding.
    @XmlElement(name = "INCLUDE_LIST", required = true)
    protected String includelist;
    @XmlElement(name = "INCLUDE_LIST_ENABLED", required = true)
    protected String includelistenabled;
    @XmlElement(name = "EXCLUDE_LIST", required = true)
    protected String excludelist;
    @XmlElement(name = "EXCLUDE_LIST_ENABLED", required = true)
    protected String excludelistenabled;
    // The minimum sample value and its text id are separate elements, kept in this order by
    // propOrder for marshalled output.
    @XmlElement(name = "MIN_VALUE_TO_SAMPLE", required = true)
    protected String minvaluetosample;
    @XmlElement(name = "MIN_VALUE_TO_SAMPLE_ENABLED", required = true)
    protected String minvaluetosampleenabled;
    @XmlElement(name = "MIN_VALUE_TEXT_ID", required = true)
    protected String minvaluetextid;

    /**
     * Gets the value of the instanceid property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getINSTANCEID() {
        // Returns null when the element was absent on unmarshalling, even though the schema marks
        // it required, because JAXB does not enforce required during plain unmarshalling.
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
     * Gets the value of the indicatortype property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getINDICATORTYPE() {
        return indicatortype;
    }

    /**
     * Sets the value of the indicatortype property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setINDICATORTYPE(String value) {
        this.indicatortype = value;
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
     * Gets the value of the metricunitstextid property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getMETRICUNITSTEXTID() {
        return metricunitstextid;
    }

    /**
     * Sets the value of the metricunitstextid property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setMETRICUNITSTEXTID(String value) {
        this.metricunitstextid = value;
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

    /**
     * Gets the value of the minvaluetosample property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getMINVALUETOSAMPLE() {
        return minvaluetosample;
    }

    /**
     * Sets the value of the minvaluetosample property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setMINVALUETOSAMPLE(String value) {
        this.minvaluetosample = value;
    }

    /**
     * Gets the value of the minvaluetosampleenabled property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getMINVALUETOSAMPLEENABLED() {
        return minvaluetosampleenabled;
    }

    /**
     * Sets the value of the minvaluetosampleenabled property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setMINVALUETOSAMPLEENABLED(String value) {
        this.minvaluetosampleenabled = value;
    }

    /**
     * Gets the value of the minvaluetextid property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getMINVALUETEXTID() {
        return minvaluetextid;
    }

    /**
     * Sets the value of the minvaluetextid property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setMINVALUETEXTID(String value) {
        this.minvaluetextid = value;
    }

}
