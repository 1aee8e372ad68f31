package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This tab is declared with the type name row, not tab, in its own namespace. Changing either
 * value changes the schema type that other parts of the message refer to.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "updateMetricActivitySettings",
        propOrder = {"isEnabled"})
public class JaxbMetricActivityTab
        extends JaxbAlertsSettingsTab {

    // The enabled flag is a String, not a boolean. Any text is accepted, and the way it is
    // interpreted is decided by the code that reads it.
    @XmlElement(name = "is_enabled", required = true)
    protected String isEnabled;

    /**
     * Gets the value of the isEnabled property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getIsEnabled() {
        return isEnabled;
    }

    /**
     * Sets the value of the isEnabled property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setIsEnabled(String value) {
        this.isEnabled = value;
    }

}
