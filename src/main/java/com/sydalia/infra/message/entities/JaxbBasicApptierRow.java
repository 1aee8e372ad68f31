package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Ids are kept as Strings here, unlike the int apptier id in the app-tier entity, so values
 * crossing between the two need conversion.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "basicApptier", propOrder = {
    "apptierid",
    "apptiername",
    "technologyid"
})
public class JaxbBasicApptierRow
    extends JaxbRow 
{

    // The required flag does not stop unmarshalling when the element is absent; the field then
    // stays null.
    @XmlElement(name = "APPTIER_ID", required = true)
    protected String apptierid;
    @XmlElement(name = "APPTIER_NAME", required = true)
    protected String apptiername;
    @XmlElement(name = "TECHNOLOGY_ID", required = true)
    protected String technologyid;

    /**
     * Gets the value of the apptierid property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getAPPTIERID() {
        return apptierid;
    }

    /**
     * Sets the value of the apptierid property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setAPPTIERID(String value) {
        this.apptierid = value;
    }

    /**
     * Gets the value of the apptiername property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getAPPTIERNAME() {
        return apptiername;
    }

    /**
     * Sets the value of the apptiername property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setAPPTIERNAME(String value) {
        this.apptiername = value;
    }

    /**
     * Gets the value of the technologyid property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTECHNOLOGYID() {
        return technologyid;
    }

    /**
     * Sets the value of the technologyid property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTECHNOLOGYID(String value) {
        this.technologyid = value;
    }

}
