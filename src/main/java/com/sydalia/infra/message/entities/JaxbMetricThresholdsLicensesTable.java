package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for licensesMetricTable complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "licensesMetricTable", namespace = "updateMetricThresholdsLicensesSettings", propOrder = { "excludeList", "severeThreshold", "warningThreshold" })
public class JaxbMetricThresholdsLicensesTable implements MessageObjectInterface {

	// The order of these three fields on the wire is fixed by propOrder on the class, not by their
	// order here. A renamed field must be renamed in propOrder too, or the JAXB context fails to
	// build.
	@XmlElement(name = "exclude-list", required = true)
	protected JaxbMetricThresholdsLicensesExcludeTable excludeList;

	// Thresholds are carried as strings, so no numeric check or parsing happens at this layer. A
	// non-numeric value passes through unmarshalling unchanged.
	@XmlElement(name = "severe_threshold", required = true)
	protected String severeThreshold;

	// required = true affects only schema generation and validation. Without a validating
	// unmarshaller, a missing element simply leaves this field null.
	@XmlElement(name = "warning_threshold", required = true)
	protected String warningThreshold;

	/**
	 * Gets the value of the EXCLUDELIST property.
	 *
	 * @return possible object is {@link JaxbMetricThresholdsLicensesExcludeTable }
	 *
	 */
	public JaxbMetricThresholdsLicensesExcludeTable getExcludeList() {
		return excludeList;
	}

	/**
	 * Sets the value of the EXCLUDELIST property.
	 *
	 * @param value
	 *            allowed object is {@link JaxbMetricThresholdsLicensesExcludeTable }
	 *
	 */
	public void setExcludeList(JaxbMetricThresholdsLicensesExcludeTable value) {
		this.excludeList = value;
	}

	/**
	 * Gets the value of the SEVERETHRESHOLD property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getSevereThreshold() {
		return severeThreshold;
	}

	/**
	 * Sets the value of the SEVERETHRESHOLD property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setSevereThreshold(String value) {
		this.severeThreshold = value;
	}

	/**
	 * Gets the value of the WARNINGTHRESHOLD property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getWarningThreshold() {
		return warningThreshold;
	}

	/**
	 * Sets the value of the WARNINGTHRESHOLD property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setWarningThreshold(String value) {
		this.warningThreshold = value;
	}

}
