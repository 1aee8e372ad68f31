package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The namespace distinguishes this "row" type from the other row classes. propOrder has to list
 * exactly these eleven field names, and the output element order follows it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "getMetricDescriptionTab", propOrder = {"groupid", "indicatorid", "indicatorname", "indicatornameenabled", "explanation", "explanationenabled", "indicatortype", "islist", "datasource", "program", "reversedthreshold"})
public class JaxbGetMetricDescriptionTab extends JaxbRow {
    @XmlElement(name = "GROUP_ID", required = true)
    protected String groupid;
    @XmlElement(name = "INDICATOR_ID", required = true)
    protected String indicatorid;
    @XmlElement(name = "INDICATOR_NAME", required = true)
    protected String indicatorname;
    // Each *_ENABLED value is its own string field. Nothing here ties it to the field it
    // qualifies.
    @XmlElement(name = "INDICATOR_NAME_ENABLED", required = true)
    protected String indicatornameenabled;
    @XmlElement(name = "EXPLANATION", required = true)
    protected String explanation;
    @XmlElement(name = "EXPLANATION_ENABLED", required = true)
    protected String explanationenabled;
    @XmlElement(name = "INDICATOR_TYPE", required = true)
    protected String indicatortype;
    // Flag-like columns such as IS_LIST and REVERSED_THRESHOLD remain text. Interpreting them is
    // up to the caller.
    @XmlElement(name = "IS_LIST", required = true)
    protected String islist;
    @XmlElement(name = "DATA_SOURCE", required = true)
    protected String datasource;
    @XmlElement(name = "PROGRAM", required = true)
    protected String program;
    @XmlElement(name = "REVERSED_THRESHOLD", required = true)
    protected String reversedthreshold;

    /**
     * Gets the value of the groupid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGROUPID() {
        // Returns the stored text, or null if the element was absent. JAXB does not go through
        // this method.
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
     * Gets the value of the indicatornameenabled property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getINDICATORNAMEENABLED() {
        return indicatornameenabled;
    }

    /**
     * Sets the value of the indicatornameenabled property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setINDICATORNAMEENABLED(String value) {
        this.indicatornameenabled = value;
    }

    /**
     * Gets the value of the explanation property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEXPLANATION() {
        return explanation;
    }

    /**
     * Sets the value of the explanation property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEXPLANATION(String value) {
        this.explanation = value;
    }

    /**
     * Gets the value of the explanationenabled property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEXPLANATIONENABLED() {
        return explanationenabled;
    }

    /**
     * Sets the value of the explanationenabled property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEXPLANATIONENABLED(String value) {
        this.explanationenabled = value;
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
     * Gets the value of the islist property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getISLIST() {
        return islist;
    }

    /**
     * Sets the value of the islist property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setISLIST(String value) {
        this.islist = value;
    }

    /**
     * Gets the value of the datasource property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDATASOURCE() {
        return datasource;
    }

    /**
     * Sets the value of the datasource property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDATASOURCE(String value) {
        this.datasource = value;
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
     * Gets the value of the reversedthreshold property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getREVERSEDTHRESHOLD() {
        return reversedthreshold;
    }

    /**
     * Sets the value of the reversedthreshold property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setREVERSEDTHRESHOLD(String value) {
        this.reversedthreshold = value;
    }

}
