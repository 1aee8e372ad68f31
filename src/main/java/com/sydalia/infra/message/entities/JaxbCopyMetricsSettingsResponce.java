package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Maps the single response element of a copy-metrics-settings row. Field access means JAXB reads
 * the field directly, so the upper-case accessor names play no part in the XML element name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "copyMetricsSettings", propOrder = {
    "copymetricssettingsresponse"
})
public class JaxbCopyMetricsSettingsResponce
    extends JaxbRow
{

    // The element name is hyphenated and upper case. Renaming the field leaves the XML unchanged,
    // but changing this name breaks existing messages.
    @XmlElement(name = "COPY-METRICS-SETTINGS-RESPONSE", required = true)
    protected String copymetricssettingsresponse;

    /**
     * Gets the value of the copymetricssettingsresponse property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCOPYMETRICSSETTINGSRESPONSE() {
        return copymetricssettingsresponse;
    }

    /**
     * Sets the value of the copymetricssettingsresponse property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCOPYMETRICSSETTINGSRESPONSE(String value) {
        this.copymetricssettingsresponse = value;
    }

}
