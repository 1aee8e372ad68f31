package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Maps the single response element of a disable-all-metrics row. The accessor names do not affect
 * the XML because binding is by field.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "disableAllMetrics", propOrder = {
    "disableallmetricsresponse"
})
public class JaxbDisableAllMetricsResponce
    extends JaxbRow
{

    // The hyphenated upper-case element name is fixed here. Changing it breaks messages already in
    // that form.
    @XmlElement(name = "DISABLE-ALL-METRICS-RESPONSE", required = true)
    protected String disableallmetricsresponse;

    /**
     * Gets the value of the disableallmetricsresponse property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDISABLEALLMETRICSRESPONSE() {
        return disableallmetricsresponse;
    }

    /**
     * Sets the value of the disableallmetricsresponse property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDISABLEALLMETRICSRESPONSE(String value) {
        this.disableallmetricsresponse = value;
    }

}
