/*
 * Abstract JAXB base for elements of the "row" type in the "main" namespace, holding two optional
 * string attributes, rownum and filled, that are read and written directly through the fields.
 * Concrete classes such as JaxbMetricThresholdsParentRow extend it to add their own elements while
 * keeping these attributes. JaxbRowset holds rows as a List of this type.
 */
package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Binding this class also brings every class listed here into the JAXB context. A new row class
 * left out of this list may be unknown when a rowset list containing it is marshalled or
 * unmarshalled.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "main")
@XmlSeeAlso({ JaxbBasicEnvironmentRow.class, JaxbBasicApptierRow.class, JaxbGetAlertsGeneralSettingsHistoricalPeriod.class,
		JaxbGetAlertsGeneralSettingsMaxRows.class, JaxbUpdateAlertsGeneralSettingsResponce.class, JaxbGetAlertsMailSettings.class,
		JaxbUpdateAlertsMailSettingsResponce.class, JaxbGetAlertsSCOMSettings.class, JaxbUpdateAlertsMOMSettingsResponce.class,
		JaxbUpdateAlertsSCOMSettingsResponce.class, JaxbGetAlertsMOMSettings.class, JaxbGetAlertsSNMPSettings.class, JaxbGetAlertsSNMPSettingsVersion.class,
		JaxbGetAlertsSNMPSettingsTrapVersion.class, JaxbUpdateAlertsSNMPSettingsResponce.class, JaxbBasicInstanceRow.class,
		JaxbUpdateAlertsInstanceSettingsResponce.class, JaxbGetMetricDescriptionTab.class, JaxbGetMetricSchedulingTab.class,
		JaxbGetMetricRegularThresholdsTab.class, JaxbGetMetricParentThresholdsTab.class, JaxbGetMetricSonsThresholdsTab.class,
		JaxbGetMetricFocalsThresholdsTab.class, JaxbGetMetricAgentsThresholdsTab.class, JaxbGetMetricAgentsTypesTab.class,
		JaxbGetMetricAgentsServerInstanceExcludeListTab.class, JaxbGetMetricLicensesThresholdTab.class, JaxbGetMetricActionsSummary.class,
		JaxbGetMetricActionsDetails.class, JaxbGetInstanceDefaultMail.class, JaxbGetCustomizedMetricResponse.class, JaxbAlertsMetricAvailability.class,
		JaxbEnableAvailabilityMetricsResponce.class, JaxbDisableAllMetricsResponce.class, JaxbUpdateMetricsAvailabilityResponce.class, JaxbMetricThresholdsParentRow.class,
		JaxbMetricThresholdsFocalsRow.class, JaxbMetricThresholdsAgentsRow.class, JaxbMetricThresholdsLicensesRow.class, JaxbMetricActionRow.class,
		JaxbAlertsMetricForOperation.class, JaxbGetMetricCompactDetails.class, JaxbAlertsInstanceNameFilter.class, JaxbAlertsApptierNameFilter.class, 
		JaxbAlertsEnvironmentNameFilter.class, JaxbAlertsProxyNameFilter.class, JaxbCopyMetricsSettingsResponce.class, JaxbDashboardCategory.class, 
		JaxbDashboardEntity.class })
public abstract class JaxbRow implements MessageObjectInterface {

	// Not marked required, so it stays null when the attribute is absent from the XML; it is kept
	// as text and never parsed as a number here.
	@XmlAttribute
	protected String rownum;

	// Optional like rownum, and null when the attribute is missing.
	@XmlAttribute
	protected String filled;

	/**
	 * Gets the value of the rownum property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getRownum() {
		return rownum;
	}

	/**
	 * Sets the value of the rownum property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setRownum(String value) {
		// Stores the value as given, with no validation.
		this.rownum = value;
	}

	/**
	 * Gets the value of the filled property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getFilled() {
		return filled;
	}

	/**
	 * Sets the value of the filled property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setFilled(String value) {
		// A null value leaves the attribute out when the row is marshalled.
		this.filled = value;
	}

}
