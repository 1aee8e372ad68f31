package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for rowset-info complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "rowset-info", namespace = "main", propOrder = { "affectedRows", "totalRows", "moreRows" })
public class JaxbRowsetInfo implements MessageObjectInterface {

	// Row counts are carried as strings, and a missing element leaves null. Parse them with a null
	// check before doing arithmetic.
	@XmlElement(name = "affected-rows", required = true)
	protected String affectedRows;

	@XmlElement(name = "total-rows", required = true)
	protected String totalRows;

	// more-rows is also a string, so any flag meaning is interpreted by the caller.
	@XmlElement(name = "more-rows", required = true)
	protected String moreRows;

	/**
	 * Gets the value of the affectedRows property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getAffectedRows() {
		return affectedRows;
	}

	/**
	 * Sets the value of the affectedRows property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setAffectedRows(String value) {
		this.affectedRows = value;
	}

	/**
	 * Gets the value of the totalRows property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getTotalRows() {
		return totalRows;
	}

	/**
	 * Sets the value of the totalRows property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setTotalRows(String value) {
		this.totalRows = value;
	}

	/**
	 * Gets the value of the moreRows property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getMoreRows() {
		return moreRows;
	}

	/**
	 * Sets the value of the moreRows property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setMoreRows(String value) {
		this.moreRows = value;
	}

}
