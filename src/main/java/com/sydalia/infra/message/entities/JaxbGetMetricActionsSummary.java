package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Each row class is named "row", so the per-query namespace is what keeps these types apart when
 * several are in one JAXB context. With FIELD access JAXB reads and writes the fields directly and
 * never calls the getters or setters below. Every propOrder entry must match a mapped field name
 * exactly, or creating the context fails.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "getMetricActionsSummary", propOrder = {"msgbox", "mail", "program", "snmp", "mom", "scom"})
public class JaxbGetMetricActionsSummary extends JaxbRow {
    // XML element names are upper case while the field names are lower case. Renaming a field also
    // means renaming its propOrder entry.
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
    // required affects only generated schemas. Unmarshalling does not enforce it, so a missing
    // element leaves the field null.
    @XmlElement(name = "SCOM", required = true)
    protected String scom;

    /**
     * Gets the value of the msgbox property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMSGBOX() {
        // May be null when the element was absent. Values are kept as raw text and never parsed.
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
