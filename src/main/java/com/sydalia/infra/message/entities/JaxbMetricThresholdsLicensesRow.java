package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A license row pairs a product code with an installation code. propOrder writes the product code
 * first, and both are kept as unchecked Strings.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "updateMetricThresholdsLicensesSettings",
        propOrder = {"productcode", "installationcode"})
public class JaxbMetricThresholdsLicensesRow
        extends JaxbRow {

    // The product code element name matches the one in the focals row. Only the namespace
    // separates the two row types in the XML.
    @XmlElement(name = "PRODUCT_CODE", required = true)
    protected String productcode;
    // The installation code uses the same element name as in the agents row. Duplicate or empty
    // codes are not detected in this class.
    @XmlElement(name = "INSTALLATION_CODE", required = true)
    protected String installationcode;

    /**
     * Gets the value of the productcode property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getPRODUCTCODE() {
        return productcode;
    }

    /**
     * Sets the value of the productcode property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setPRODUCTCODE(String value) {
        this.productcode = value;
    }

    /**
     * Gets the value of the installationcode property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getINSTALLATIONCODE() {
        return installationcode;
    }

    /**
     * Sets the value of the installationcode property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setINSTALLATIONCODE(String value) {
        this.installationcode = value;
    }

}
