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
@XmlType(name = "tab", namespace = "updateMetricThresholdsRegularSettings", propOrder = { "severeThreshold", "warningThreshold", "includeList", "excludeList", "minValueToSample" })
public class JaxbMetricThresholdsRegularTab extends JaxbAlertsSettingsTab {

	// Every tab class registers a type named "tab", and only the namespace tells them apart.
	// Changing the namespace can collide with the other tab classes in the same JAXB context.
	@XmlElement(name = "severe_threshold", required = true)
	protected String severeThreshold;

	@XmlElement(name = "warning_threshold", required = true)
	protected String warningThreshold;

	// Here the lists are plain strings directly on the tab, while the licenses variant nests them
	// in a table object.
	@XmlElement(name = "include_list", required = true)
	protected String includeList;

	@XmlElement(name = "exclude_list", required = true)
	protected String excludeList;

	// min_value_to_sample comes last in this propOrder but first in the parent and licenses tabs.
	// The order is per type, so don't align it across classes.
	@XmlElement(name = "min_value_to_sample", required = true)
	protected String minValueToSample;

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

	/**
	 * Gets the value of the INCLUDELIST property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getIncludeList() {
		return includeList;
	}

	/**
	 * Sets the value of the INCLUDELIST property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setIncludeList(String value) {
		this.includeList = value;
	}

	/**
	 * Gets the value of the EXCLUDELIST property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getExcludeList() {
		return excludeList;
	}

	/**
	 * Sets the value of the EXCLUDELIST property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setExcludeList(String value) {
		this.excludeList = value;
	}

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

}
