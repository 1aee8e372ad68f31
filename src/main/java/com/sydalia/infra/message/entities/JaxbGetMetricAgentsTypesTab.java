package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Has the same code fields as the thresholds row but adds IN_EXCLUDE_LIST. The namespace keeps the
 * two "row" types from clashing, and the field names must stay in step with propOrder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "getMetricAgentsTypesTab", propOrder = {"productcode", "productcodestring", "installationcode", "installationcodestring", "inexcludelist"})
public class JaxbGetMetricAgentsTypesTab extends JaxbRow {
    @XmlElement(name = "PRODUCT_CODE", required = true)
    protected String productcode;
    @XmlElement(name = "PRODUCT_CODE_STRING", required = true)
    protected String productcodestring;
    @XmlElement(name = "INSTALLATION_CODE", required = true)
    protected String installationcode;
    @XmlElement(name = "INSTALLATION_CODE_STRING", required = true)
    protected String installationcodestring;
    // This single string is stored and written back unchanged. Nothing splits it.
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
        // Plain assignment with no validation. A null value makes the element be left out when
        // marshalled.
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
