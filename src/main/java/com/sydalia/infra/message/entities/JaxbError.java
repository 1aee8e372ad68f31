package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * The code is written as an unsignedByte in the schema but held in a Java short. Values outside 0
 * to 255 fit in the field but not in that schema type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "error", namespace = "main", propOrder = { "code", "description" })
public class JaxbError implements MessageObjectInterface {

    // A primitive short defaults to 0, so an unset code still appears in the output.
    @XmlSchemaType(name = "unsignedByte")
    protected short code;
    @XmlElement(required = true)
    protected String description;

    /**
     * Gets the value of the code property.
     * 
     */
    public short getCode() {
        return code;
    }

    /**
     * Sets the value of the code property.
     * 
     */
    public void setCode(short value) {
        this.code = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

}
