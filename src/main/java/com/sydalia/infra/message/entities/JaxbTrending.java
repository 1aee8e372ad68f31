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
 * Java class for trending complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "trending", namespace = "main", propOrder = { "content" })
public class JaxbTrending implements MessageObjectInterface {

	// The element text binds to this field through @XmlValue. No child elements can be added to
	// this type.
	@XmlValue
	protected String content;

	// This is unsignedByte in the schema but a short in Java, and no range check is done. If the
	// attribute is missing, the value stays 0.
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
