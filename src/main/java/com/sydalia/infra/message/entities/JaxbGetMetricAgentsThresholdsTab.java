package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The namespace separates this "row" type from the others of the same name. propOrder must name
 * all six fields exactly as declared, or JAXB context creation fails.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "getMetricAgentsThresholdsTab", propOrder = {"productcode", "productcodestring", "installationcode", "installationcodestring", "instancename", "servername"})
public class JaxbGetMetricAgentsThresholdsTab extends JaxbRow {
    // Each code is carried together with its _STRING counterpart. The two are independent fields,
    // and nothing keeps them consistent.
    @XmlElement(name = "PRODUCT_CODE", required = true)
    protected String productcode;
    @XmlElement(name = "PRODUCT_CODE_STRING", required = true)
    protected String productcodestring;
    @XmlElement(name = "INSTALLATION_CODE", required = true)
    protected String installationcode;
    @XmlElement(name = "INSTALLATION_CODE_STRING", required = true)
    protected String installationcodestring;
    @XmlElement(name = "INSTANCE_NAME", required = true)
    protected String instancename;
    // required is only schema metadata. An absent element unmarshals to null rather than raising
    // an error.
    @XmlElement(name = "SERVER_NAME", required = true)
    protected String servername;

    /**
     * Gets the value of the productcode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPRODUCTCODE() {
        // Returns the raw text as read. A numeric-looking code is not converted.
        return productcode;
    }

    /**
     * Sets the value of the productcode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPRODUCTCODE(String value) {
        this.productcode = value;
    }

    /**
     * Gets the value of the productcodestring property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPRODUCTCODESTRING() {
        return productcodestring;
    }

    /**
     * Sets the value of the productcodestring property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPRODUCTCODESTRING(String value) {
        this.productcodestring = value;
    }

    /**
     * Gets the value of the installationcode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getINSTALLATIONCODE() {
        return installationcode;
    }

    /**
     * Sets the value of the installationcode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setINSTALLATIONCODE(String value) {
        this.installationcode = value;
    }

    /**
     * Gets the value of the installationcodestring property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getINSTALLATIONCODESTRING() {
        return installationcodestring;
    }

    /**
     * Sets the value of the installationcodestring property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setINSTALLATIONCODESTRING(String value) {
        this.installationcodestring = value;
    }

    /**
     * Gets the value of the instancename property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getINSTANCENAME() {
        return instancename;
    }

    /**
     * Sets the value of the instancename property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setINSTANCENAME(String value) {
        this.instancename = value;
    }

    /**
     * Gets the value of the servername property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSERVERNAME() {
        return servername;
    }

    /**
     * Sets the value of the servername property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSERVERNAME(String value) {
        this.servername = value;
    }

}
