package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The product code is the only field specific to this row, and it is stored as text with no
 * validation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "updateMetricThresholdsFocalsSettings",
        propOrder = {"productcode"})
public class JaxbMetricThresholdsFocalsRow
        extends JaxbRow {

    @XmlElement(name = "PRODUCT_CODE", required = true)
    protected String productcode;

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

}
