package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This row carries only the historical time period. It uses its own namespace, so it does not
 * clash with the other classes whose type is named row.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "getAlertsGeneralSettingsHistoricalPeriod", propOrder = { "historicaltimeperiod" })
public class JaxbGetAlertsGeneralSettingsHistoricalPeriod extends JaxbRow {

    // The value is kept as text; parsing it is up to the caller.
    @XmlElement(name = "HISTORICAL_TIME_PERIOD", required = true)
    protected String historicaltimeperiod;

    /**
     * Gets the value of the historicaltimeperiod property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHISTORICALTIMEPERIOD() {
        return historicaltimeperiod;
    }

    /**
     * Sets the value of the historicaltimeperiod property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHISTORICALTIMEPERIOD(String value) {
        this.historicaltimeperiod = value;
    }

}
