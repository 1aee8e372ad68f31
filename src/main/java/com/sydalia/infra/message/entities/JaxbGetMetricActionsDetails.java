package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * There are seven required elements, written in propOrder sequence. LASTING, PARAMETERS and LEVEL
 * are kept as raw strings with no parsing.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "getMetricActionsDetails", propOrder = { "instanceid", "actiontype", "alertstatus", "lasting", "parameters", "text", "level" })
public class JaxbGetMetricActionsDetails extends JaxbRow {

    @XmlElement(name = "INSTANCE_ID", required = true)
    protected String instanceid;
    @XmlElement(name = "ACTION_TYPE", required = true)
    protected String actiontype;
    @XmlElement(name = "ALERT_STATUS", required = true)
    protected String alertstatus;
    @XmlElement(name = "LASTING", required = true)
    protected String lasting;
    // Parameters arrive as a single string, and any inner structure is not split up here.
    @XmlElement(name = "PARAMETERS", required = true)
    protected String parameters;
    @XmlElement(name = "TEXT", required = true)
    protected String text;
    @XmlElement(name = "LEVEL", required = true)
    protected String level;

    /**
     * Gets the value of the instanceid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getINSTANCEID() {
        return instanceid;
    }

    /**
     * Sets the value of the instanceid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setINSTANCEID(String value) {
        this.instanceid = value;
    }

    /**
     * Gets the value of the actiontype property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getACTIONTYPE() {
        return actiontype;
    }

    /**
     * Sets the value of the actiontype property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setACTIONTYPE(String value) {
        this.actiontype = value;
    }

    /**
     * Gets the value of the alertstatus property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getALERTSTATUS() {
        return alertstatus;
    }

    /**
     * Sets the value of the alertstatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setALERTSTATUS(String value) {
        this.alertstatus = value;
    }

    /**
     * Gets the value of the lasting property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLASTING() {
        return lasting;
    }

    /**
     * Sets the value of the lasting property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLASTING(String value) {
        this.lasting = value;
    }

    /**
     * Gets the value of the parameters property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPARAMETERS() {
        return parameters;
    }

    /**
     * Sets the value of the parameters property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPARAMETERS(String value) {
        this.parameters = value;
    }

    /**
     * Gets the value of the text property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTEXT() {
        return text;
    }

    /**
     * Sets the value of the text property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTEXT(String value) {
        this.text = value;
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

}
