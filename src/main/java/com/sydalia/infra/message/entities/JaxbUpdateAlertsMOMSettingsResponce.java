package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Type name "row" is reused across responses; this namespace is what separates the type, so it
 * must stay unique among them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "updateAlertsMOMSettings",
		propOrder = { "updatemomsettingsresponse" })
public class JaxbUpdateAlertsMOMSettingsResponce extends JaxbRow {

	// Field binding makes this element name the wire name; renaming the field is harmless, but
	// changing the name breaks existing messages.
	@XmlElement(name = "UPDATE-MOM-SETTINGS-RESPONSE", required = true)
	protected String updatemomsettingsresponse;

	/**
	 * Gets the value of the updatemomsettingsresponse property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getUPDATEMOMSETTINGSRESPONSE() {
		return updatemomsettingsresponse;
	}

	/**
	 * Sets the value of the updatemomsettingsresponse property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setUPDATEMOMSETTINGSRESPONSE(String value) {
		this.updatemomsettingsresponse = value;
	}

}
