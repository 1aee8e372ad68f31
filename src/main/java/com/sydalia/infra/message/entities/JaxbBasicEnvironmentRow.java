package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * JaxbEnvironmentRow extends this row and is registered through XmlSeeAlso so it is known whenever
 * this class is bound.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "basicEnv", propOrder = {
    "envid",
    "envname"
})
@XmlSeeAlso({
    JaxbEnvironmentRow.class
})
public class JaxbBasicEnvironmentRow
    extends JaxbRow 
{

    // Env id and name are plain Strings and may be null when the elements are missing.
    @XmlElement(name = "ENV_ID", required = true)
    protected String envid;
    @XmlElement(name = "ENV_NAME", required = true)
    protected String envname;

    /**
     * Gets the value of the envid property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getENVID() {
        return envid;
    }

    /**
     * Sets the value of the envid property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setENVID(String value) {
        this.envid = value;
    }

    /**
     * Gets the value of the envname property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getENVNAME() {
        return envname;
    }

    /**
     * Sets the value of the envname property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setENVNAME(String value) {
        this.envname = value;
    }

}
