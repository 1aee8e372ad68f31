package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Shares the type name "row" with the other response rows, and only the namespace keeps them
 * distinct; FIELD access binds the field, not the accessors.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "updateAlertsInstanceSettings",
		propOrder = { "updateinstancesettingsresponse" })
public class JaxbUpdateAlertsInstanceSettingsResponce extends JaxbRow {

	// The element name is the contract with the sender and must match exactly; required does not
	// stop null from being set or unmarshalled.
	@XmlElement(name = "UPDATE-INSTANCE-SETTINGS-RESPONSE", required = true)
	protected String updateinstancesettingsresponse;

	/**
	 * Gets the value of the updateinstancesettingsresponse property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getUPDATEINSTANCESETTINGSRESPONSE() {
		return updateinstancesettingsresponse;
	}

	/**
	 * Sets the value of the updateinstancesettingsresponse property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setUPDATEINSTANCESETTINGSRESPONSE(String value) {
		this.updateinstancesettingsresponse = value;
	}

}
