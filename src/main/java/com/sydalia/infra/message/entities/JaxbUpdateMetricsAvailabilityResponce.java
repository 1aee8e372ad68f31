package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Shares the XML type name "row" with the alert responses, and only this namespace separates them;
 * keep it distinct when adding types.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "updateMetricsAvailability",
		propOrder = { "updatemetricsavailabilityresponse" })
public class JaxbUpdateMetricsAvailabilityResponce extends JaxbRow {

	// Field binding makes this element name the serialized name; the property name in propOrder
	// must match the field name, not the element name.
	@XmlElement(name = "UPDATE-METRICS-AVAILABILITY-RESPONSE", required = true)
	protected String updatemetricsavailabilityresponse;

	/**
	 * Gets the value of the updatemetricsavailabilityresponse property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getUPDATEMETRICSAVAILABILITYRESPONSE() {
		return updatemetricsavailabilityresponse;
	}

	/**
	 * Sets the value of the updatemetricsavailabilityresponse property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setUPDATEMETRICSAVAILABILITYRESPONSE(String value) {
		this.updatemetricsavailabilityresponse = value;
	}

}
