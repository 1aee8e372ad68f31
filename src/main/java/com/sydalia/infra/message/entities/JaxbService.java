package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>
 * Java class for service complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "service", namespace = "main", propOrder = { "content" })
public class JaxbService implements MessageObjectInterface {

	// @XmlValue maps the element's text content to this field. A class with @XmlValue may have
	// attributes but no child elements.
	@XmlValue
	protected String content;

	// This is mapped to unsignedByte but held in a short, so values above 255 or below 0 are not
	// rejected here. An absent attribute reads as 0.
	@XmlAttribute(name = "num_of_instances", required = true)
	@XmlSchemaType(name = "unsignedByte")
	protected short numOfInstances;

	/**
	 * Gets the value of the content property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getContent() {
		return content;
	}

	/**
	 * Sets the value of the content property.
	 *
	 * @param value
	 *            allowed object is {@link String }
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
