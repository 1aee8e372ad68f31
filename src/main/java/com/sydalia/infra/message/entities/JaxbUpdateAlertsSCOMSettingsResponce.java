package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Uses the shared type name "row"; the namespace must stay unique or JAXB cannot tell this type
 * from the other response rows.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "updateAlertsSCOMSettings",
		propOrder = { "updatescomsettingsresponse" })
public class JaxbUpdateAlertsSCOMSettingsResponce extends JaxbRow {

	// This element name is the wire contract; required affects schema output only and does not
	// enforce a non-null value.
	@XmlElement(name = "UPDATE-SCOM-SETTINGS-RESPONSE", required = true)
	protected String updatescomsettingsresponse;

	/**
	 * Gets the value of the updatescomsettingsresponse property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getUPDATESCOMSETTINGSRESPONSE() {
		return updatescomsettingsresponse;
	}

	/**
	 * Sets the value of the updatescomsettingsresponse property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setUPDATESCOMSETTINGSRESPONSE(String value) {
		this.updatescomsettingsresponse = value;
	}

}
