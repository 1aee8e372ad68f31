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
 * Java class for status complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "status", namespace = "main", propOrder = { "content" })
public class JaxbStatus implements MessageObjectInterface {

	// The text content of the element maps here. Alongside @XmlValue, only attributes are allowed.
	@XmlValue
	protected String content;

	// The schema range is 0 to 255, while the short field allows wider values without any check.
	// An absent attribute gives 0.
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
