package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This is the widest row type. propOrder lists all 23 fields, and the element order on output
 * follows it rather than the order of the declarations. Adding a field without adding its name to
 * propOrder, or the reverse, makes JAXB context creation fail.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "getMetricCompactDetails", propOrder = {"indicatorid", "indicatorname", "indicatortype", "isenabled", "keymetric", "displaytype", "samplingrate", "samplingperiod", "ignoreplanneddowntime", "ignoreactualdowntime", "timingbase", "warningthreshold", "criticalthreshold", "includelist", "excludelist", "minvaluetosample", "msgbox", "mail", "program", "snmp", "mom", "level", "scom"})
public class JaxbGetMetricCompactDetails extends JaxbRow {
    // Every column is a String, including flags, rates and thresholds. Callers must parse them and
    // cope with null, because required is not enforced when reading.
    @XmlElement(name = "INDICATOR_ID", required = true)
    protected String indicatorid;
    @XmlElement(name = "INDICATOR_NAME", required = true)
    protected String indicatorname;
    @XmlElement(name = "INDICATOR_TYPE", required = true)
    protected String indicatortype;
    @XmlElement(name = "IS_ENABLED", required = true)
    protected String isenabled;
    @XmlElement(name = "KEY_METRIC", required = true)
    protected String keymetric;
    @XmlElement(name = "DISPLAY_TYPE", required = true)
    protected String displaytype;
    // The sampling values come as text. A blank or absent element gives an empty string or null,
    // not a number.
    @XmlElement(name = "SAMPLING_RATE", required = true)
    protected String samplingrate;
    @XmlElement(name = "SAMPLING_PERIOD", required = true)
    protected String samplingperiod;
    @XmlElement(name = "IGNORE_PLANNED_DOWNTIME", required = true)
    protected String ignoreplanneddowntime;
    @XmlElement(name = "IGNORE_ACTUAL_DOWNTIME", required = true)
    protected String ignoreactualdowntime;
    @XmlElement(name = "TIMING_BASE", required = true)
    protected String timingbase;
    // The warning and critical thresholds are separate strings. This class does not check how they
    // relate to each other.
    @XmlElement(name = "WARNING_THRESHOLD", required = true)
    protected String warningthreshold;
    @XmlElement(name = "CRITICAL_THRESHOLD", required = true)
    protected String criticalthreshold;
    @XmlElement(name = "INCLUDE_LIST", required = true)
    protected String includelist;
    @XmlElement(name = "EXCLUDE_LIST", required = true)
    protected String excludelist;
    @XmlElement(name = "MIN_VALUE_TO_SAMPLE", required = true)
    protected String minvaluetosample;
    @XmlElement(name = "MSGBOX", required = true)
    protected String msgbox;
    @XmlElement(name = "MAIL", required = true)
    protected String mail;
    @XmlElement(name = "PROGRAM", required = true)
    protected String program;
    @XmlElement(name = "SNMP", required = true)
    protected String snmp;
    @XmlElement(name = "MOM", required = true)
    protected String mom;
    // In propOrder LEVEL sits between MOM and SCOM, although SCOM comes last in the other action
    // fields. Output follows that order.
    @XmlElement(name = "LEVEL", required = true)
    protected String level;
    @XmlElement(name = "SCOM", required = true)
    protected String scom;

    /**
     * Gets the value of the indicatorid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getINDICATORID() {
        // May be null if the element was missing, since all mapping is done on the fields.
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

    /**
     * Gets the value of the keymetric property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getKEYMETRIC() {
        return keymetric;
    }

    /**
     * Sets the value of the keymetric property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setKEYMETRIC(String value) {
        this.keymetric = value;
    }

    /**
     * Gets the value of the displaytype property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDISPLAYTYPE() {
        return displaytype;
    }

    /**
     * Sets the value of the displaytype property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDISPLAYTYPE(String value) {
        this.displaytype = value;
    }

    /**
     * Gets the value of the samplingrate property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSAMPLINGRATE() {
        return samplingrate;
    }

    /**
     * Sets the value of the samplingrate property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSAMPLINGRATE(String value) {
        this.samplingrate = value;
    }

    /**
     * Gets the value of the samplingperiod property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSAMPLINGPERIOD() {
        return samplingperiod;
    }

    /**
     * Sets the value of the samplingperiod property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSAMPLINGPERIOD(String value) {
        this.samplingperiod = value;
    }

    /**
     * Gets the value of the ignoreplanneddowntime property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIGNOREPLANNEDDOWNTIME() {
        return ignoreplanneddowntime;
    }

    /**
     * Sets the value of the ignoreplanneddowntime property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIGNOREPLANNEDDOWNTIME(String value) {
        this.ignoreplanneddowntime = value;
    }

    /**
     * Gets the value of the ignoreactualdowntime property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIGNOREACTUALDOWNTIME() {
        return ignoreactualdowntime;
    }

    /**
     * Sets the value of the ignoreactualdowntime property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIGNOREACTUALDOWNTIME(String value) {
        this.ignoreactualdowntime = value;
    }

    /**
     * Gets the value of the timingbase property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTIMINGBASE() {
        return timingbase;
    }

    /**
     * Sets the value of the timingbase property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTIMINGBASE(String value) {
        this.timingbase = value;
    }

    /**
     * Gets the value of the warningthreshold property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWARNINGTHRESHOLD() {
        return warningthreshold;
    }

    /**
     * Sets the value of the warningthreshold property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWARNINGTHRESHOLD(String value) {
        this.warningthreshold = value;
    }

    /**
     * Gets the value of the criticalthreshold property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCRITICALTHRESHOLD() {
        return criticalthreshold;
    }

    /**
     * Sets the value of the criticalthreshold property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCRITICALTHRESHOLD(String value) {
        this.criticalthreshold = value;
    }

    /**
     * Gets the value of the includelist property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getINCLUDELIST() {
        return includelist;
    }

    /**
     * Sets the value of the includelist property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setINCLUDELIST(String value) {
        this.includelist = value;
    }

    /**
     * Gets the value of the excludelist property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEXCLUDELIST() {
        return excludelist;
    }

    /**
     * Sets the value of the excludelist property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEXCLUDELIST(String value) {
        this.excludelist = value;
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
     * Gets the value of the msgbox property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMSGBOX() {
        return msgbox;
    }

    /**
     * Sets the value of the msgbox property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMSGBOX(String value) {
        this.msgbox = value;
    }

    /**
     * Gets the value of the mail property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMAIL() {
        return mail;
    }

    /**
     * Sets the value of the mail property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMAIL(String value) {
        this.mail = value;
    }

    /**
     * Gets the value of the program property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPROGRAM() {
        return program;
    }

    /**
     * Sets the value of the program property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPROGRAM(String value) {
        this.program = value;
    }

    /**
     * Gets the value of the snmp property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSNMP() {
        return snmp;
    }

    /**
     * Sets the value of the snmp property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSNMP(String value) {
        this.snmp = value;
    }

    /**
     * Gets the value of the mom property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMOM() {
        return mom;
    }

    /**
     * Sets the value of the mom property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMOM(String value) {
        this.mom = value;
    }

    /**
     * Gets the value of the level property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLEVEL() {
        return level;
    }

    /**
     * Sets the value of the level property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLEVEL(String value) {
        this.level = value;
    }

    /**
     * Gets the value of the scom property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSCOM() {
        return scom;
    }

    /**
     * Sets the value of the scom property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSCOM(String value) {
        this.scom = value;
    }

}
