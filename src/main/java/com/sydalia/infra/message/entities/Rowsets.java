package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for rowsets complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="rowsets">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}rowset" maxOccurs="unbounded"/>
 *         &lt;element ref="{}error"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "rowsets", namespace = "main", propOrder = { "rowset", "error" })
public class Rowsets implements MessageObjectInterface {
	// Field access lets JAXB fill this list directly during unmarshalling. There is no setter, so
	// callers change the contents through the list that getRowset returns.
	@XmlElement(required = true)
	protected List<JaxbRowset> rowset;
	// A reply is expected to carry an error element next to the rowsets; it is written after them,
	// following propOrder.
	@XmlElement(required = true)
	protected JaxbError error;

	/**
	 * Gets the live list of rowsets, creating it on first access.
	 * @return the rowset list, never null
	 */
	public List<JaxbRowset> getRowset() {
		// The list is created lazily, so the field may stay null when nothing reads it. A null
		// list marshals as no rowset elements, even though the schema asks for at least one.
		if (rowset == null) {
			rowset = new ArrayList<>();
		}
		// This is the live list, not a copy: changes a caller makes to it are written out on the
		// next marshal.
		return rowset;
	}

	/**
	 * Gets the value of the error property.
	 * @return possible object is {@link JaxbError }
	 */
	public JaxbError getError() {
		return error;
	}

	/**
	 * Sets the value of the error property.
	 * @param value allowed object is {@link JaxbError }
	 */
	public void setError(JaxbError value) {
		this.error = value;
	}
}
