package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This type is a wrapper that adds one level of nesting around the exclude list, so the
 * exclude-list element sits inside focalsMetricTable.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "focalsMetricTable", namespace = "updateMetricThresholdsFocalsSettings",
        propOrder = {"excludeList"})
public class JaxbMetricThresholdsFocalsTable
        implements MessageObjectInterface {

    @XmlElement(name = "exclude-list", required = true)
    protected JaxbMetricThresholdsFocalsExcludeTable excludeList;

    /**
     * Gets the value of the excludeList property.
     *
     * @return possible object is
     * {@link JaxbMetricThresholdsFocalsExcludeTable }
     */
    public JaxbMetricThresholdsFocalsExcludeTable getExcludeList() {
        return excludeList;
    }

    /**
     * Sets the value of the excludeList property.
     *
     * @param value allowed object is
     *              {@link JaxbMetricThresholdsFocalsExcludeTable }
     */
    public void setExcludeList(JaxbMetricThresholdsFocalsExcludeTable value) {
        this.excludeList = value;
    }

}
