package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for queries complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "queries", namespace = "main", propOrder = { "predefinedRequest" })
public class JaxbQueries implements MessageObjectInterface {

	@XmlElement(name = "predefined-request", required = true)
	protected JaxbPredefinedRequest predefinedRequest;

	// Attributes are not listed in propOrder. Only predefinedRequest is ordered, because it is the
	// only element.
	@XmlAttribute(name = "connection-pool", required = true)
	protected String connectionPool;

	// As a primitive boolean, an absent attribute reads as false. Absent and explicitly false
	// cannot be told apart.
	@XmlAttribute(name = "single-connection", required = true)
	protected boolean singleConnection;

	// The attribute name defaults to "types", taken from this field name.
	@XmlAttribute(required = true)
	protected boolean types;

	/**
	 * Gets the value of the predefinedRequest property.
	 *
	 * @return possible object is {@link JaxbPredefinedRequest }
	 *
	 */
	public JaxbPredefinedRequest getPredefinedRequest() {
		return predefinedRequest;
	}

	/**
	 * Sets the value of the predefinedRequest property.
	 *
	 * @param value
	 *            allowed object is {@link JaxbPredefinedRequest }
	 *
	 */
	public void setPredefinedRequest(JaxbPredefinedRequest value) {
		this.predefinedRequest = value;
	}

	/**
	 * Gets the value of the connectionPool property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getConnectionPool() {
		return connectionPool;
	}

	/**
	 * Sets the value of the connectionPool property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setConnectionPool(String value) {
		this.connectionPool = value;
	}

	/**
	 * Gets the value of the singleConnection property.
	 *
	 */
	public boolean isSingleConnection() {
		return singleConnection;
	}

	/**
	 * Sets the value of the singleConnection property.
	 *
	 */
	public void setSingleConnection(boolean value) {
		this.singleConnection = value;
	}

	/**
	 * Gets the value of the types property.
	 *
	 */
	public boolean isTypes() {
		return types;
	}

	/**
	 * Sets the value of the types property.
	 *
	 */
	public void setTypes(boolean value) {
		this.types = value;
	}

}
