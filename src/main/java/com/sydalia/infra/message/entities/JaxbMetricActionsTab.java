package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The actionType field produces the element action-type with a hyphen. propOrder writes it before
 * the table.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tab", namespace = "updateMetricActionSettings", propOrder = {
        "actionType",
        "table"
})
public class JaxbMetricActionsTab
        extends JaxbAlertsSettingsTab {

    // This element uses a hyphenated name, unlike the upper-case names used on the row classes.
    // The name must match exactly for unmarshalling to fill the field.
    @XmlElement(name = "action-type", required = true)
    protected String actionType;
    // The table is not created lazily. getTable returns null until it is set or unmarshalled.
    @XmlElement(required = true)
    protected JaxbActionsTable table;

    /**
     * Gets the value of the actionType property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getActionType() {
        return actionType;
    }

    /**
     * Sets the value of the actionType property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setActionType(String value) {
        this.actionType = value;
    }

    /**
     * Gets the value of the table property.
     *
     * @return possible object is
     * {@link JaxbActionsTable }
     */
    public JaxbActionsTable getTable() {
        return table;
    }

    /**
     * Sets the value of the table property.
     *
     * @param value allowed object is
     *              {@link JaxbActionsTable }
     */
    public void setTable(JaxbActionsTable value) {
        this.table = value;
    }

}
