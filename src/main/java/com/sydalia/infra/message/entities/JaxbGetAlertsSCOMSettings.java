package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This row holds only the SCOM run flag, as a String.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "getAlertsSCOMSettings", propOrder = { "runscom" })
public class JaxbGetAlertsSCOMSettings extends JaxbRow {

    @XmlElement(name = "RUN_SCOM", required = true)
    protected String runscom;

    /**
     * Gets the value of the runscom property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRUNSCOM() {
        return runscom;
    }

    /**
     * Sets the value of the runscom property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRUNSCOM(String value) {
        this.runscom = value;
    }

}
