package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Another "row" type distinguished only by namespace; field access binds the field below rather
 * than the getter and setter.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "updateAlertsSNMPSettings",
		propOrder = { "updatesnmpsettingsresponse" })
public class JaxbUpdateAlertsSNMPSettingsResponce extends JaxbRow {

	// The exact element name must match incoming XML; with required, a null value is still
	// accepted by the setter.
	@XmlElement(name = "UPDATE-SNMP-SETTINGS-RESPONSE", required = true)
	protected String updatesnmpsettingsresponse;

	/**
	 * Gets the value of the updatesnmpsettingsresponse property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getUPDATESNMPSETTINGSRESPONSE() {
		return updatesnmpsettingsresponse;
	}

	/**
	 * Sets the value of the updatesnmpsettingsresponse property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setUPDATESNMPSETTINGSRESPONSE(String value) {
		this.updatesnmpsettingsresponse = value;
	}

}
