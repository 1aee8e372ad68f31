package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>Java class for activity complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="activity">
 *   &lt;simpleContent>
 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
 *       &lt;attribute name="num_of_instances" use="required" type="{http://www.w3.org/2001/XMLSchema}unsignedByte" />
 *     &lt;/extension>
 *   &lt;/simpleContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "activity", namespace = "main", propOrder = {
    "content"
})
public class JaxbActivity implements MessageObjectInterface {

    // Holds the element text, while num_of_instances is carried as an attribute.
    @XmlValue
    protected String content;
    // The schema type is unsignedByte, range 0 to 255, which is why a short is used: a Java byte
    // stops at 127. Being a primitive, it writes 0 when never set.
    @XmlAttribute(name = "num_of_instances", required = true)
    @XmlSchemaType(name = "unsignedByte")
    protected short numOfInstances;

    /**
     * Gets the value of the content property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getContent() {
        return content;
    }

    /**
     * Sets the value of the content property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setContent(String value) {
        this.content = value;
    }

    /**
     * Gets the value of the numOfInstances property.
     * 
     */
    public short getNumOfInstances() {
        return numOfInstances;
    }

    /**
     * Sets the value of the numOfInstances property.
     * 
     */
    public void setNumOfInstances(short value) {
        this.numOfInstances = value;
    }

}
