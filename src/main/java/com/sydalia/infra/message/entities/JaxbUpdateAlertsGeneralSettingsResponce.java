package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * All these response types share the XML type name "row" and differ only by namespace, so the
 * namespace is what keeps them apart for JAXB; changing or reusing one makes two classes collide.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "updateAlertsGeneralSettings",
		propOrder = { "updategeneralsettingsresponse" })
public class JaxbUpdateAlertsGeneralSettingsResponce extends JaxbRow {

	// Field access means JAXB binds this field directly, so the element name here, not the getter
	// name, defines the wire format; required only marks the schema and does not reject null.
	@XmlElement(name = "UPDATE-GENERAL-SETTINGS-RESPONSE", required = true)
	protected String updategeneralsettingsresponse;

	/**
	 * Gets the value of the updategeneralsettingsresponse property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getUPDATEGENERALSETTINGSRESPONSE() {
		return updategeneralsettingsresponse;
	}

	/**
	 * Sets the value of the updategeneralsettingsresponse property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setUPDATEGENERALSETTINGSRESPONSE(String value) {
		this.updategeneralsettingsresponse = value;
	}

}
