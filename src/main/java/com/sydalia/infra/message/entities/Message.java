package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Root of every message
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "environments", "i3GlobalAlerts", "instance" })
@XmlRootElement(name = "message", namespace = "main")
public class Message implements MessageObjectInterface {

    // propOrder on the class fixes the element order as environments, i3-global-alerts, instance,
    // and the names listed there must match these field names or JAXB fails when it builds its
    // context.
    @XmlElement(required = true)
    protected JaxbEnvironmentsEntity environments;
    // The hyphenated element name differs from the field name, so only this annotation maps the
    // XML element to the field.
    @XmlElement(name = "i3-global-alerts", required = true)
    protected JaxbI3GlobalAlerts i3GlobalAlerts;
    @XmlElement(required = true)
    protected JaxbInstance instance;
    // Schema type unsignedByte allows 0 to 255, but a Java short also holds negative values and
    // values above 255; callers must keep id in that range for schema-valid output.
    @XmlAttribute(required = true)
    @XmlSchemaType(name = "unsignedByte")
    protected short id;
    // As an attribute of the root element, desc goes out unqualified, while the element itself
    // sits in namespace "main".
    @XmlAttribute(required = true)
    protected String desc;

    // JAXB needs a no-argument constructor to create the root object when unmarshalling; no field
    // is set here, so id starts at 0 and the references start as null.
    public Message() {

    }

    /**
     * Gets the value of the environments property.
     * 
     * @return possible object is {@link JaxbEnvironmentsEntity }
     * 
     */
    public JaxbEnvironmentsEntity getEnvironments() {
        return environments;
    }

    /**
     * Sets the value of the environments property.
     * 
     * @param value
     *            allowed object is {@link JaxbEnvironmentsEntity }
     * 
     */
    public void setEnvironments(JaxbEnvironmentsEntity value) {
        this.environments = value;
    }

    /**
     * Gets the value of the i3GlobalAlerts property.
     * 
     * @return possible object is {@link JaxbI3GlobalAlerts }
     * 
     */
    public JaxbI3GlobalAlerts getI3GlobalAlerts() {
        return i3GlobalAlerts;
    }

    /**
     * Sets the value of the i3GlobalAlerts property.
     * 
     * @param value
     *            allowed object is {@link JaxbI3GlobalAlerts }
     * 
     */
    public void setI3GlobalAlerts(JaxbI3GlobalAlerts value) {
        this.i3GlobalAlerts = value;
    }

    /**
     * Gets the value of the instance property.
     * 
     * @return possible object is {@link JaxbInstance }
     * 
     */
    public JaxbInstance getInstance() {
        return instance;
    }

    /**
     * Sets the value of the instance property.
     * 
     * @param value
     *            allowed object is {@link JaxbInstance }
     * 
     */
    public void setInstance(JaxbInstance value) {
        this.instance = value;
    }

    /**
     * Gets the value of the id property.
     * 
     */
    public short getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     */
    public void setId(short value) {
        this.id = value;
    }

    /**
     * Gets the value of the desc property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDesc() {
        return desc;
    }

    /**
     * Sets the value of the desc property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setDesc(String value) {
        this.desc = value;
    }

}
