package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}request"/>
 *       &lt;/sequence>
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "request" })
@XmlRootElement(name = "root", namespace = "main")
public class Root implements MessageObjectInterface {
	// The schema requires exactly one request element; JAXB does not check required=true on
	// marshal or unmarshal unless a schema is attached, so a null request can pass through.
	@XmlElement(required = true)
	protected JaxbRequest request;
	// The name attribute is required by the schema, but like the request it is only enforced when
	// schema validation is attached.
	@XmlAttribute(required = true)
	protected String name;

	/**
	 * Gets the value of the request property.
	 * @return possible object is {@link JaxbRequest }
	 */
	public JaxbRequest getRequest() {
		return request;
	}

	/**
	 * Sets the value of the request property.
	 * @param value allowed object is {@link JaxbRequest }
	 */
	public void setRequest(JaxbRequest value) {
		this.request = value;
	}

	/**
	 * Gets the value of the name property.
	 * @return possible object is {@link String }
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * @param value allowed object is {@link String }
	 */
	public void setName(String value) {
		this.name = value;
	}
}
