package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for alertsGeneralSettingsUpdateRequest complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="alertsGeneralSettingsUpdateRequest">
 *   &lt;complexContent>
 *     &lt;extension base="{updateMetricSettings}alertsSimpleRequest">
 *       &lt;attribute name="historical_time_period" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="max_rows_to_retrieve" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "alertsGeneralSettingsUpdateRequest", namespace = "updateAlertsGeneralSettings")
public class JaxbAlertsGeneralSettingsUpdateRequest
    extends JaxbAlertsSimpleRequest
{

    /**
     * The period and row limit stay strings, so numeric validation is left to whoever consumes
     * them.
     */
    @XmlAttribute(name = "historical_time_period", required = true)
    protected String historicalTimePeriod;
    @XmlAttribute(name = "max_rows_to_retrieve", required = true)
    protected String maxRowsToRetrieve;

    /**
     * JAXB needs this no-argument constructor.
     */
    public JaxbAlertsGeneralSettingsUpdateRequest() {
	}

	/**
     * Gets the value of the historicalTimePeriod property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHistoricalTimePeriod() {
        return historicalTimePeriod;
    }

    /**
     * Sets the value of the historicalTimePeriod property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHistoricalTimePeriod(String value) {
        this.historicalTimePeriod = value;
    }

    /**
     * Gets the value of the maxRowsToRetrieve property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMaxRowsToRetrieve() {
        return maxRowsToRetrieve;
    }

    /**
     * Sets the value of the maxRowsToRetrieve property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMaxRowsToRetrieve(String value) {
        this.maxRowsToRetrieve = value;
    }

}
