package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "request", namespace = "main", propOrder = { "environments", "i3GlobalAlerts" })
@XmlSeeAlso({ JaxbAlertsSimpleRequest.class })
public class JaxbRequest implements MessageObjectInterface {

	@XmlElement(required = true)
	protected JaxbEnvironmentsEntity environments;

	@XmlElement(name = "i3-global-alerts", required = true)
	protected JaxbI3GlobalAlerts i3GlobalAlerts;

	// This is mapped to the unsignedShort schema type but held in an int, so the Java side does
	// not enforce the 0 to 65535 range. An absent attribute reads as 0.
	@XmlAttribute(required = true)
	@XmlSchemaType(name = "unsignedShort")
	protected int id;

	// "desc" is both the field and attribute name. Renaming the field changes the XML.
	@XmlAttribute(required = true)
	protected String desc;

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
	 * Gets the value of the id property.
	 *
	 */
	public int getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 *
	 */
	public void setId(int value) {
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
