package com.sydalia.infra.message.entities;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Carries a list of tabs as child elements of the request, in addition to the inherited
 * attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "alertsTabRequest", namespace = "updateMetricSettings", propOrder = {
    "tab"
})
public class JaxbAlertsTabRequest
    extends JaxbAlertsSimpleRequest 
{

    // Each list entry is written as a repeated "tab" element; the concrete subclass is chosen from
    // the types known to the context.
    @XmlElement(required = true)
    protected List<JaxbAlertsSettingsTab> tab;

    /**
     * Gets the value of the tab property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a {@code set} method for the tab property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTab().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link JaxbAlertsSettingsTab }
     *
     *
     */
    public List<JaxbAlertsSettingsTab> getTab() {
        // Lazily created so callers can add without a null check; an absent list and an empty one
        // therefore look the same to callers.
        if (tab == null) {
            tab = new ArrayList<>();
        }
        return this.tab;
    }

}
