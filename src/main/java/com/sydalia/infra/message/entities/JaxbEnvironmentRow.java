package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Each field maps to one XML element, and propOrder fixes the order the elements are written in,
 * so renaming a field means updating this list too. Inherited elements from
 * JaxbBasicEnvironmentRow come before these.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "startpointEnv", propOrder = { "environmentalertstatustooltip", "environmentalertstatus", "environmentapptiers", "environmenttechnologies",
        "environmentproxyname", "environmentproxyid", "environmentcorrelationtype", "environmenttacapplication", "environmentfreetext1", "environmentfreetext2", "environmentfreetext3",
        "environmentfreetext4", "environmentfreetext5" })
public class JaxbEnvironmentRow extends JaxbBasicEnvironmentRow {

    // Every element here is marked required in the schema, yet the field is a plain String and can
    // still be null. Nothing in this class checks for that.
    @XmlElement(name = "ENVIRONMENT_ALERT_STATUS_TOOL_TIP", required = true)
    protected String environmentalertstatustooltip;
    @XmlElement(name = "ENVIRONMENT_ALERT_STATUS", required = true)
    protected String environmentalertstatus;
    @XmlElement(name = "ENVIRONMENT_APPTIERS", required = true)
    protected String environmentapptiers;
    @XmlElement(name = "ENVIRONMENT_TECHNOLOGIES", required = true)
    protected String environmenttechnologies;
    @XmlElement(name = "ENVIRONMENT_PROXY_NAME", required = true)
    protected String environmentproxyname;
    @XmlElement(name = "ENVIRONMENT_PROXY_ID", required = true)
    protected String environmentproxyid;
    @XmlElement(name = "ENVIRONMENT_CORRELATION_TYPE", required = true)
    protected String environmentcorrelationtype;
    @XmlElement(name = "ENVIRONMENT_TAC_APPLICATION", required = true)
    protected String environmenttacapplication;
    // The five free-text elements are separate fields rather than a list, so each one has its own
    // position in propOrder.
    @XmlElement(name = "ENVIRONMENT_FREE_TEXT1", required = true)
    protected String environmentfreetext1;
    @XmlElement(name = "ENVIRONMENT_FREE_TEXT2", required = true)
    protected String environmentfreetext2;
    @XmlElement(name = "ENVIRONMENT_FREE_TEXT3", required = true)
    protected String environmentfreetext3;
    @XmlElement(name = "ENVIRONMENT_FREE_TEXT4", required = true)
    protected String environmentfreetext4;
    @XmlElement(name = "ENVIRONMENT_FREE_TEXT5", required = true)
    protected String environmentfreetext5;

    /**
     * Gets the value of the environmentalertstatustooltip property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getENVIRONMENTALERTSTATUSTOOLTIP() {
        // The getter and setter names use the upper-case element spelling, while the field keeps
        // the lower-case spelling listed in propOrder. Binding uses the fields, not these
        // accessors.
        return environmentalertstatustooltip;
    }

    /**
     * Sets the value of the environmentalertstatustooltip property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setENVIRONMENTALERTSTATUSTOOLTIP(String value) {
        // The value is stored as given, with no trimming or validation.
        this.environmentalertstatustooltip = value;
    }

    /**
     * Gets the value of the environmentalertstatus property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getENVIRONMENTALERTSTATUS() {
        return environmentalertstatus;
    }

    /**
     * Sets the value of the environmentalertstatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setENVIRONMENTALERTSTATUS(String value) {
        this.environmentalertstatus = value;
    }

    /**
     * Gets the value of the environmentapptiers property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getENVIRONMENTAPPTIERS() {
        return environmentapptiers;
    }

    /**
     * Sets the value of the environmentapptiers property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setENVIRONMENTAPPTIERS(String value) {
        this.environmentapptiers = value;
    }

    /**
     * Gets the value of the environmenttechnologies property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getENVIRONMENTTECHNOLOGIES() {
        return environmenttechnologies;
    }

    /**
     * Sets the value of the environmenttechnologies property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setENVIRONMENTTECHNOLOGIES(String value) {
        this.environmenttechnologies = value;
    }

    /**
     * Gets the value of the environmentproxyname property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getENVIRONMENTPROXYNAME() {
        return environmentproxyname;
    }

    /**
     * Sets the value of the environmentproxyname property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setENVIRONMENTPROXYNAME(String value) {
        this.environmentproxyname = value;
    }

    /**
     * Gets the value of the environmentproxyid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getENVIRONMENTPROXYID() {
        return environmentproxyid;
    }

    /**
     * Sets the value of the environmentproxyid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setENVIRONMENTPROXYID(String value) {
        this.environmentproxyid = value;
    }

    /**
     * Gets the value of the environmentcorrelationtype property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getENVIRONMENTCORRELATIONTYPE() {
        return environmentcorrelationtype;
    }

    /**
     * Sets the value of the environmentcorrelationtype property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setENVIRONMENTCORRELATIONTYPE(String value) {
        this.environmentcorrelationtype = value;
    }

    /**
     * Gets the value of the environmenttacapplication property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getENVIRONMENTTACAPPLICATION() {
        return environmenttacapplication;
    }

    /**
     * Sets the value of the environmenttacapplication property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setENVIRONMENTTACAPPLICATION(String value) {
        this.environmenttacapplication = value;
    }

    /**
     * Gets the value of the environmentfreetext1 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getENVIRONMENTFREETEXT1() {
        return environmentfreetext1;
    }

    /**
     * Sets the value of the environmentfreetext1 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setENVIRONMENTFREETEXT1(String value) {
        this.environmentfreetext1 = value;
    }

    /**
     * Gets the value of the environmentfreetext2 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getENVIRONMENTFREETEXT2() {
        return environmentfreetext2;
    }

    /**
     * Sets the value of the environmentfreetext2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setENVIRONMENTFREETEXT2(String value) {
        this.environmentfreetext2 = value;
    }

    /**
     * Gets the value of the environmentfreetext3 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getENVIRONMENTFREETEXT3() {
        return environmentfreetext3;
    }

    /**
     * Sets the value of the environmentfreetext3 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setENVIRONMENTFREETEXT3(String value) {
        this.environmentfreetext3 = value;
    }

    /**
     * Gets the value of the environmentfreetext4 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getENVIRONMENTFREETEXT4() {
        return environmentfreetext4;
    }

    /**
     * Sets the value of the environmentfreetext4 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setENVIRONMENTFREETEXT4(String value) {
        this.environmentfreetext4 = value;
    }

    /**
     * Gets the value of the environmentfreetext5 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getENVIRONMENTFREETEXT5() {
        return environmentfreetext5;
    }

    /**
     * Sets the value of the environmentfreetext5 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setENVIRONMENTFREETEXT5(String value) {
        this.environmentfreetext5 = value;
    }

}
