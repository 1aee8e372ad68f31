package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The rows are the only content, in the namespace for license thresholds. The getter returns null
 * until the rows are set.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "licensesMetricExcludeTable", namespace = "updateMetricThresholdsLicensesSettings",
        propOrder = {"rows"})
public class JaxbMetricThresholdsLicensesExcludeTable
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
