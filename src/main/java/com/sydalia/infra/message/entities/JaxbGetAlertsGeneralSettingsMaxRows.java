package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This class pairs the row-count element with a required default attribute. Both are strings and
 * are not parsed here.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "getAlertsGeneralSettingsMaxRows", propOrder = { "maxrowstoretrieve" })
public class JaxbGetAlertsGeneralSettingsMaxRows extends JaxbRow {

    @XmlElement(name = "MAX_ROWS_TO_RETRIEVE", required = true)
    protected String maxrowstoretrieve;
    // The field is named with a leading underscore because default is a Java keyword, while the
    // XML attribute is still called default.
    @XmlAttribute(name = "default", required = true)
    protected String _default;

    /**
     * Gets the value of the maxrowstoretrieve property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMAXROWSTORETRIEVE() {
        return maxrowstoretrieve;
    }

    /**
     * Sets the value of the maxrowstoretrieve property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMAXROWSTORETRIEVE(String value) {
        this.maxrowstoretrieve = value;
    }

    /**
     * Gets the value of the default property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDefault() {
        return _default;
    }

    /**
     * Sets the value of the default property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDefault(String value) {
        this._default = value;
    }

}
