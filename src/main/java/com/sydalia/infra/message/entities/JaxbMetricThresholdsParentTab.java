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
@XmlType(name = "tab", namespace = "updateMetricThresholdsParentSettings", propOrder = { "minValueToSample", "parentMetricTable" })
public class JaxbMetricThresholdsParentTab extends JaxbAlertsSettingsTab {

	// This element name matches the one in the licenses tab. The namespace on the class keeps the
	// two "tab" types apart.
	@XmlElement(name = "min_value_to_sample", required = true)
	protected String minValueToSample;

	// Element names here use underscores, while the licenses tab uses "licenses-thresholds". Each
	// must match its own schema.
	@XmlElement(name = "parent_metric_table", required = true)
	protected JaxbMetricThresholdsParentTable parentMetricTable;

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
	 * Gets the value of the PARENTMETRICTABLE property.
	 *
	 * @return possible object is {@link JaxbMetricThresholdsParentTable }
	 *
	 */
	public JaxbMetricThresholdsParentTable getParentMetricTable() {
		return parentMetricTable;
	}

	/**
	 * Sets the value of the PARENTMETRICTABLE property.
	 *
	 * @param value
	 *            allowed object is {@link JaxbMetricThresholdsParentTable }
	 *
	 */
	public void setParentMetricTable(JaxbMetricThresholdsParentTable value) {
		this.parentMetricTable = value;
	}

}
