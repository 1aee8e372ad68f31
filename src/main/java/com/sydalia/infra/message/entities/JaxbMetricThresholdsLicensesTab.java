package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for tab type complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tab", namespace = "updateMetricThresholdsLicensesSettings", propOrder = { "minValueToSample", "licensesThresholds" })
public class JaxbMetricThresholdsLicensesTab extends JaxbAlertsSettingsTab {

	// With field access, JAXB binds this field directly and the XML element name comes from this
	// annotation, not from the getter. Renaming the Java field is safe, but changing the name
	// string changes the wire format.
	@XmlElement(name = "min_value_to_sample", required = true)
	protected String minValueToSample;

	// The hyphenated element name differs in style from min_value_to_sample. Both must match the
	// schema exactly, so keep each spelling as written.
	@XmlElement(name = "licenses-thresholds", required = true)
	protected JaxbMetricThresholdsLicensesTable licensesThresholds;

	/**
	 * Gets the value of the MINVALUETOSAMPLE property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getMinValueToSample() {
		return minValueToSample;
	}

	/**
	 * Sets the value of the MINVALUETOSAMPLE property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setMinValueToSample(String value) {
		this.minValueToSample = value;
	}

	/**
	 * Gets the value of the LICENSESTHRESHOLDS property.
	 *
	 * @return possible object is {@link JaxbMetricThresholdsLicensesTable }
	 *
	 */
	public JaxbMetricThresholdsLicensesTable getLicensesThresholds() {
		return licensesThresholds;
	}

	/**
	 * Sets the value of the LICENSESTHRESHOLDS property.
	 *
	 * @param value
	 *            allowed object is {@link JaxbMetricThresholdsLicensesTable }
	 *
	 */
	public void setLicensesThresholds(JaxbMetricThresholdsLicensesTable value) {
		this.licensesThresholds = value;
	}

}
