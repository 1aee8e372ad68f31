package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This class has the same layout as the agents thresholds tab, but its namespace and the
 * focals-thresholds element name differ. The two classes are not interchangeable when messages are
 * unmarshalled.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tab", namespace = "updateMetricThresholdsFocalsSettings", propOrder = {
        "minValueToSample",
        "focalsThresholds"
})
public class JaxbMetricThresholdsFocalsTab
        extends JaxbAlertsSettingsTab {

    @XmlElement(name = "min_value_to_sample", required = true)
    protected String minValueToSample;
    // The focals table is not created on access, so getFocalsThresholds returns null until it is
    // set.
    @XmlElement(name = "focals-thresholds", required = true)
    protected JaxbMetricThresholdsFocalsTable focalsThresholds;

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
     * Gets the value of the focalsThresholds property.
     *
     * @return possible object is
     * {@link JaxbMetricThresholdsFocalsTable }
     */
    public JaxbMetricThresholdsFocalsTable getFocalsThresholds() {
        return focalsThresholds;
    }

    /**
     * Sets the value of the focalsThresholds property.
     *
     * @param value allowed object is
     *              {@link JaxbMetricThresholdsFocalsTable }
     */
    public void setFocalsThresholds(JaxbMetricThresholdsFocalsTable value) {
        this.focalsThresholds = value;
    }

}
