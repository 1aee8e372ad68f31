package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The minimum sample value is written before the agents thresholds table. The element names use
 * underscores and hyphens that must match the XML exactly.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tab", namespace = "updateMetricThresholdsAgentsSettings", propOrder = {
        "minValueToSample",
        "agentsThresholds"
})
public class JaxbMetricThresholdsAgentsTab
        extends JaxbAlertsSettingsTab {

    // The minimum value to sample is a String and is not parsed here. Zero, empty or negative
    // values pass through unchanged.
    @XmlElement(name = "min_value_to_sample", required = true)
    protected String minValueToSample;
    // This table is not created on access. Callers must check for null before reading its exclude
    // list.
    @XmlElement(name = "agents-thresholds", required = true)
    protected JaxbMetricThresholdsAgentsTable agentsThresholds;

    /**
     * Gets the value of the minValueToSample property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMinValueToSample() {
        return minValueToSample;
    }

    /**
     * Sets the value of the minValueToSample property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMinValueToSample(String value) {
        this.minValueToSample = value;
    }

    /**
     * Gets the value of the agentsThresholds property.
     *
     * @return possible object is
     * {@link JaxbMetricThresholdsAgentsTable }
     */
    public JaxbMetricThresholdsAgentsTable getAgentsThresholds() {
        return agentsThresholds;
    }

    /**
     * Sets the value of the agentsThresholds property.
     *
     * @param value allowed object is
     *              {@link JaxbMetricThresholdsAgentsTable }
     */
    public void setAgentsThresholds(JaxbMetricThresholdsAgentsTable value) {
        this.agentsThresholds = value;
    }

}
