package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This type is only a wrapper around the exclude list, which adds one level of nesting in the XML.
 * Removing the wrapper changes the document shape that both sides of the message expect.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "agentsMetricTable", namespace = "updateMetricThresholdsAgentsSettings", propOrder = {
        "excludeList"
})
public class JaxbMetricThresholdsAgentsTable
        implements MessageObjectInterface {

    // The exclude list is read or written under the element exclude-list, and getExcludeList
    // returns null until it is set.
    @XmlElement(name = "exclude-list", required = true)
    protected JaxbMetricThresholdsAgentsExcludeTable excludeList;

    /**
     * Gets the value of the excludeList property.
     *
     * @return possible object is
     * {@link JaxbMetricThresholdsAgentsExcludeTable }
     */
    public JaxbMetricThresholdsAgentsExcludeTable getExcludeList() {
        return excludeList;
    }

    /**
     * Sets the value of the excludeList property.
     *
     * @param value allowed object is
     *              {@link JaxbMetricThresholdsAgentsExcludeTable }
     */
    public void setExcludeList(JaxbMetricThresholdsAgentsExcludeTable value) {
        this.excludeList = value;
    }

}
