package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The fields are the same as in the agents types row, but it is a distinct type because of its
 * namespace. propOrder and the field names must change together.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "getMetricLicensesThresholdTab", propOrder = {"productcode", "productcodestring", "installationcode", "installationcodestring", "inexcludelist"})
public class JaxbGetMetricLicensesThresholdTab extends JaxbRow {
    @XmlElement(name = "PRODUCT_CODE", required = true)
    protected String productcode;
    @XmlElement(name = "PRODUCT_CODE_STRING", required = true)
    protected String productcodestring;
    @XmlElement(name = "INSTALLATION_CODE", required = true)
    protected String installationcode;
    @XmlElement(name = "INSTALLATION_CODE_STRING", required = true)
    protected String installationcodestring;
    // An absent element leaves this null, because required is not checked on unmarshal.
    @XmlElement(name = "IN_EXCLUDE_LIST", required = true)
    protected String inexcludelist;

    /**
     * Gets the value of the productcode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPRODUCTCODE() {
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
     * Gets the value of the inexcludelist property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getINEXCLUDELIST() {
        return inexcludelist;
    }

    /**
     * Sets the value of the inexcludelist property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setINEXCLUDELIST(String value) {
        this.inexcludelist = value;
    }

}
