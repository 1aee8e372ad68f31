package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Maps the single response element of an enable-availability-metrics row. Field access binds the
 * protected field directly.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "enableAvailabilityMetrics", propOrder = {
    "enableavailabilitymetricsresponse"
})
public class JaxbEnableAvailabilityMetricsResponce
    extends JaxbRow
{

    // The element name is set explicitly, so renaming the field or its accessors does not change
    // the XML.
    @XmlElement(name = "ENABLE-AVAILABILITY-METRICS-RESPONSE", required = true)
    protected String enableavailabilitymetricsresponse;

    /**
     * Gets the value of the enableavailabilitymetricsresponse property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getENABLEAVAILABILITYMETRICSRESPONSE() {
        return enableavailabilitymetricsresponse;
    }

    /**
     * Sets the value of the enableavailabilitymetricsresponse property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setENABLEAVAILABILITYMETRICSRESPONSE(String value) {
        this.enableavailabilitymetricsresponse = value;
    }

}
