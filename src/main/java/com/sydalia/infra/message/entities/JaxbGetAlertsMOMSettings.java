package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * XmlSeeAlso makes the JAXB context also know JaxbAlertsMOMSettingsDistributionToProxies, so
 * instances of that class can be bound where this type is expected.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "getAlertsMOMSettings", propOrder = { "runmom", "momstatus", "momdomain", "momusername", "momuserpassword", "momserver" })
@XmlSeeAlso({ JaxbAlertsMOMSettingsDistributionToProxies.class })
public class JaxbGetAlertsMOMSettings extends JaxbRow {

    // The run flag is a String, not a boolean, so whatever text the message holds is passed
    // through unchanged.
    @XmlElement(name = "RUN_MOM", required = true)
    protected String runmom;
    @XmlElement(name = "MOM_STATUS", required = true)
    protected String momstatus;
    @XmlElement(name = "MOM_DOMAIN", required = true)
    protected String momdomain;
    @XmlElement(name = "MOM_USER_NAME", required = true)
    protected String momusername;
    // The password is held as a plain String and written to the XML as element text, just like the
    // other fields.
    @XmlElement(name = "MOM_USER_PASSWORD", required = true)
    protected String momuserpassword;
    @XmlElement(name = "MOM_SERVER", required = true)
    protected String momserver;

    /**
     * Gets the value of the runmom property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRUNMOM() {
        return runmom;
    }

    /**
     * Sets the value of the runmom property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRUNMOM(String value) {
        this.runmom = value;
    }

    /**
     * Gets the value of the momstatus property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMOMSTATUS() {
        return momstatus;
    }

    /**
     * Sets the value of the momstatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMOMSTATUS(String value) {
        this.momstatus = value;
    }

    /**
     * Gets the value of the momdomain property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMOMDOMAIN() {
        return momdomain;
    }

    /**
     * Sets the value of the momdomain property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMOMDOMAIN(String value) {
        this.momdomain = value;
    }

    /**
     * Gets the value of the momusername property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMOMUSERNAME() {
        return momusername;
    }

    /**
     * Sets the value of the momusername property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMOMUSERNAME(String value) {
        this.momusername = value;
    }

    /**
     * Gets the value of the momuserpassword property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMOMUSERPASSWORD() {
        return momuserpassword;
    }

    /**
     * Sets the value of the momuserpassword property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMOMUSERPASSWORD(String value) {
        this.momuserpassword = value;
    }

    /**
     * Gets the value of the momserver property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMOMSERVER() {
        return momserver;
    }

    /**
     * Sets the value of the momserver property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMOMSERVER(String value) {
        this.momserver = value;
    }

}
