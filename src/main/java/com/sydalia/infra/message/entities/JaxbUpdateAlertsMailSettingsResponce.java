package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One more "row" type, kept apart only by its namespace; FIELD access means JAXB reads and writes
 * the field directly.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "updateAlertsMailSettings",
		propOrder = { "updateemailsettingsresponse" })
public class JaxbUpdateAlertsMailSettingsResponce extends JaxbRow {

	// The element says EMAIL while the class says Mail; the element name is what is matched on the
	// wire, so keep it as is.
	@XmlElement(name = "UPDATE-EMAIL-SETTINGS-RESPONSE", required = true)
	protected String updateemailsettingsresponse;

	/**
	 * Gets the value of the updateemailsettingsresponse property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getUPDATEEMAILSETTINGSRESPONSE() {
		return updateemailsettingsresponse;
	}

	/**
	 * Sets the value of the updateemailsettingsresponse property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setUPDATEEMAILSETTINGSRESPONSE(String value) {
		this.updateemailsettingsresponse = value;
	}

}
