package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for rowset complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "rowset", namespace = "main", propOrder = { "row", "rowsetInfo", "error" })
public class JaxbRowset implements MessageObjectInterface {

	// A list bound with field access maps each entry to a repeated "row" element. The element type
	// is the abstract JaxbRow, so the concrete subtypes come from the @XmlSeeAlso list on JaxbRow.
	@XmlElement(required = true)
	protected List<JaxbRow> row;

	@XmlElement(name = "rowset-info", required = true)
	protected JaxbRowsetInfo rowsetInfo;

	// Both rowsetInfo and error are declared as required. Neither is checked here, so a caller
	// must allow for either one being null.
	@XmlElement(required = true)
	protected JaxbError error;

	// These three attributes are optional and default to null when absent.
	@XmlAttribute
	protected String id;

	@XmlAttribute
	protected String key;

	@XmlAttribute
	protected String desc;

	/**
	 * Gets the value of the row property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the row property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getRow().add(newItem);
	 * </pre>
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link JaxbRow }
	 *
	 *
	 */
	public List<JaxbRow> getRow() {
		// The list is created lazily, so getRow never returns null. A rowset with no rows yields
		// an empty, writable list rather than null.
		if (row == null) {
			row = new ArrayList<JaxbRow>();
		}
		return this.row;
	}

	/**
	 * Gets the value of the rowsetInfo property.
	 *
	 * @return possible object is {@link JaxbRowsetInfo }
	 *
	 */
	public JaxbRowsetInfo getRowsetInfo() {
		return rowsetInfo;
	}

	/**
	 * Sets the value of the rowsetInfo property.
	 *
	 * @param value
	 *            allowed object is {@link JaxbRowsetInfo }
	 *
	 */
	public void setRowsetInfo(JaxbRowsetInfo value) {
		this.rowsetInfo = value;
	}

	/**
	 * Gets the value of the error property.
	 *
	 * @return possible object is {@link JaxbError }
	 *
	 */
	public JaxbError getError() {
		return error;
	}

	/**
	 * Sets the value of the error property.
	 *
	 * @param value
	 *            allowed object is {@link JaxbError }
	 *
	 */
	public void setError(JaxbError value) {
		this.error = value;
	}

	/**
	 * Gets the value of the id property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setId(String value) {
		this.id = value;
	}

	/**
	 * Gets the value of the key property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Sets the value of the key property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setKey(String value) {
		this.key = value;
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
