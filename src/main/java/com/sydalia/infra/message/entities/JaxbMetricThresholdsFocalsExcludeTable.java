package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This table holds only a JaxbRowset. Unlike the agents exclude table, it has no server or
 * instance exclude strings.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "focalsMetricExcludeTable", namespace = "updateMetricThresholdsFocalsSettings",
        propOrder = {"rows"})
public class JaxbMetricThresholdsFocalsExcludeTable
        implements MessageObjectInterface {

    @XmlElement(required = true)
    protected JaxbRowset rows;

    /**
     * Gets the value of the rows property.
     *
     * @return possible object is
     * {@link JaxbRowset }
     */
    public JaxbRowset getRows() {
        return rows;
    }

    /**
     * Sets the value of the rows property.
     *
     * @param value allowed object is
     *              {@link JaxbRowset }
     */
    public void setRows(JaxbRowset value) {
        this.rows = value;
    }

}
