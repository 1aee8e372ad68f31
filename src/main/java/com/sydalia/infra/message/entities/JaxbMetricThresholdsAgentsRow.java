package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This row carries only the installation code, on top of whatever JaxbRow provides. The namespace
 * keeps this row type apart from other types also named row.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "updateMetricThresholdsAgentsSettings",
        propOrder = {"installationcode"})
public class JaxbMetricThresholdsAgentsRow
        extends JaxbRow {

    // The installation code is kept as text, and no check for null or format is made here.
    @XmlElement(name = "INSTALLATION_CODE", required = true)
    protected String installationcode;

    /**
     * Gets the value of the installationcode property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getINSTALLATIONCODE() {
        return installationcode;
    }

    /**
     * Sets the value of the installationcode property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setINSTALLATIONCODE(String value) {
        this.installationcode = value;
    }

}
