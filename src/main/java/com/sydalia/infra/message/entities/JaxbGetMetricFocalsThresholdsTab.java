package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This is the smallest of the product rows and has no installation fields. The namespace keeps
 * this "row" type separate, and propOrder must match the three field names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "getMetricFocalsThresholdsTab", propOrder = {"productcode", "productcodestring", "inexcludelist"})
public class JaxbGetMetricFocalsThresholdsTab extends JaxbRow {
    @XmlElement(name = "PRODUCT_CODE", required = true)
    protected String productcode;
    @XmlElement(name = "PRODUCT_CODE_STRING", required = true)
    protected String productcodestring;
    // The list is kept as one unparsed string.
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
