package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The three mail settings are written in the order run flag, server, then sender address.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "getAlertsMailSettings", propOrder = { "runmail", "mailserver", "emailfrom" })
public class JaxbGetAlertsMailSettings extends JaxbRow {

    // The run flag is kept as text, and its values are not checked here.
    @XmlElement(name = "RUN_MAIL", required = true)
    protected String runmail;
    @XmlElement(name = "MAIL_SERVER", required = true)
    protected String mailserver;
    @XmlElement(name = "EMAIL_FROM", required = true)
    protected String emailfrom;

    /**
     * Gets the value of the runmail property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRUNMAIL() {
        return runmail;
    }

    /**
     * Sets the value of the runmail property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRUNMAIL(String value) {
        this.runmail = value;
    }

    /**
     * Gets the value of the mailserver property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMAILSERVER() {
        return mailserver;
    }

    /**
     * Sets the value of the mailserver property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMAILSERVER(String value) {
        this.mailserver = value;
    }

    /**
     * Gets the value of the emailfrom property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEMAILFROM() {
        return emailfrom;
    }

    /**
     * Sets the value of the emailfrom property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEMAILFROM(String value) {
        this.emailfrom = value;
    }

}
