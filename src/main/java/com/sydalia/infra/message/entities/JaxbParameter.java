package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Both fields are XML attributes, so no propOrder is declared. Attribute order is not significant
 * in XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "parameter", namespace = "main")
public class JaxbParameter implements MessageObjectInterface {

	/**
	 * The attribute names "name" and "value" differ from the field names, so renaming the field
	 * does not change the XML.
	 */
	@XmlAttribute(name = "name", required = true)
	protected String parameterName;

	@XmlAttribute(name = "value", required = true)
	protected String parameterValue;

	/**
	 * Gets the value of the parameterName property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getParameterName() {
		return parameterName;
	}

	/**
	 * Sets the value of the parameterName property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setParameterName(String value) {
		this.parameterName = value;
	}

	/**
	 * Gets the value of the parameterValue property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getParameterValue() {
		return parameterValue;
	}

	/**
	 * Sets the value of the parameterValue property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setParameterValue(String value) {
		this.parameterValue = value;
	}

}
