package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for row type complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "updateMetricThresholdsParentSettings", propOrder = { "isenabled", "criticalthreshold", "warningthreshold", "includelist", "excludelist", "indicatorid" })
public class JaxbMetricThresholdsParentRow extends JaxbRow {

	// Element names are upper case while the propOrder entries are the lower-case field names.
	// propOrder refers to Java fields, so these two sets of names are independent.
	@XmlElement(name = "IS_ENABLED", required = true)
	protected String isenabled;

	// The accessors use upper-case names such as getCRITICALTHRESHOLD. Binding is by field, so the
	// accessor names play no part in the XML mapping.
	@XmlElement(name = "CRITICAL_THRESHOLD", required = true)
	protected String criticalthreshold;

	@XmlElement(name = "WARNING_THRESHOLD", required = true)
	protected String warningthreshold;

	// The include and exclude lists are single strings here, unlike the licenses tab, which uses a
	// nested table for its exclude list. Any splitting of the list happens outside this class.
	@XmlElement(name = "INCLUDE_LIST", required = true)
	protected String includelist;

	@XmlElement(name = "EXCLUDE_LIST", required = true)
	protected String excludelist;

	// INDICATOR_ID is last in propOrder, so it is written after the lists even though it
	// identifies the row.
	@XmlElement(name = "INDICATOR_ID", required = true)
	protected String indicatorid;

	/**
	 * Gets the value of the ISENABLED property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getISENABLED() {
		return isenabled;
	}

	/**
	 * Sets the value of the ISENABLED property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setISENABLED(String value) {
		this.isenabled = value;
	}

	/**
	 * Gets the value of the CRITICALTHRESHOLD property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getCRITICALTHRESHOLD() {
		return criticalthreshold;
	}

	/**
	 * Sets the value of the CRITICALTHRESHOLD property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setCRITICALTHRESHOLD(String value) {
		this.criticalthreshold = value;
	}

	/**
	 * Gets the value of the WARNINGTHRESHOLD property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getWARNINGTHRESHOLD() {
		return warningthreshold;
	}

	/**
	 * Sets the value of the WARNINGTHRESHOLD property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setWARNINGTHRESHOLD(String value) {
		this.warningthreshold = value;
	}

	/**
	 * Gets the value of the INCLUDELIST property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getINCLUDELIST() {
		return includelist;
	}

	/**
	 * Sets the value of the INCLUDELIST property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setINCLUDELIST(String value) {
		this.includelist = value;
	}

	/**
	 * Gets the value of the EXCLUDELIST property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getEXCLUDELIST() {
		return excludelist;
	}

	/**
	 * Sets the value of the EXCLUDELIST property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setEXCLUDELIST(String value) {
		this.excludelist = value;
	}

	/**
	 * Gets the value of the INDICATORID property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getINDICATORID() {
		return indicatorid;
	}

	/**
	 * Sets the value of the INDICATORID property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setINDICATORID(String value) {
		this.indicatorid = value;
	}

}
