package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The class reads and writes both general settings in one row. The same element names are also
 * bound separately by the HistoricalPeriod and MaxRows row classes, each in its own namespace.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "getAlertsGeneralSettings", propOrder = { "historicaltimeperiod", "maxrowstoretrieve" })
public class JaxbGetAlertsGeneralSettings extends JaxbRow {

    // Both values are strings, so the time period and row count are not parsed as numbers here.
    @XmlElement(name = "HISTORICAL_TIME_PERIOD", required = true)
    protected String historicaltimeperiod;
    @XmlElement(name = "MAX_ROWS_TO_RETRIEVE", required = true)
    protected String maxrowstoretrieve;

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

    /**
     * Gets the value of the maxrowstoretrieve property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMAXROWSTORETRIEVE() {
        return maxrowstoretrieve;
    }

    /**
     * Sets the value of the maxrowstoretrieve property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMAXROWSTORETRIEVE(String value) {
        this.maxrowstoretrieve = value;
    }

}
