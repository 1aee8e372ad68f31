package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Adds one attribute to the base request; the base supplies key, code, product and the optional
 * scope ids.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "alertsSCOMSettingsUpdateRequest", namespace = "updateAlertsSCOMSettings")
public class JaxbAlertsSCOMSettingsUpdateRequest
    extends JaxbAlertsSimpleRequest 
{

    /**
     * The attribute name keeps the mixed case "run_SCOM"; XML attribute names are case-sensitive.
     */
    @XmlAttribute(name = "run_SCOM", required = true)
    protected String runSCOM;

    /**
     * Gets the value of the runSCOM property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getRunSCOM() {
        return runSCOM;
    }

    /**
     * Sets the value of the runSCOM property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setRunSCOM(String value) {
        this.runSCOM = value;
    }

}
