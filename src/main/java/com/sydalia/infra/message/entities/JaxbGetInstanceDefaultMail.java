package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * ORDER_F is taken as given and stored as text; no ordering is applied in this class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "getInstanceDefaultMail", propOrder = { "defaultmail", "orderf" })
public class JaxbGetInstanceDefaultMail extends JaxbRow {

    @XmlElement(name = "DEFAULT_MAIL", required = true)
    protected String defaultmail;
    @XmlElement(name = "ORDER_F", required = true)
    protected String orderf;

    /**
     * Gets the value of the defaultmail property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDEFAULTMAIL() {
        return defaultmail;
    }

    /**
     * Sets the value of the defaultmail property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDEFAULTMAIL(String value) {
        this.defaultmail = value;
    }

    /**
     * Gets the value of the orderf property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getORDERF() {
        return orderf;
    }

    /**
     * Sets the value of the orderf property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setORDERF(String value) {
        this.orderf = value;
    }

}
