package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for proxy complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "proxy", namespace = "main")
public class JaxbProxy implements MessageObjectInterface {

	/**
	 * With no name given, the attribute name defaults to the field name "proxyId". Renaming the
	 * field changes the wire format.
	 */
	@XmlAttribute(required = true)
	protected String proxyId;

	/**
	 * Gets the value of the proxyId property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getProxyId() {
		return proxyId;
	}

	/**
	 * Sets the value of the proxyId property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setProxyId(String value) {
		this.proxyId = value;
	}

}
