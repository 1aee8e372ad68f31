package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper holding the list of app-tier elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "app-tiers", namespace = "main", propOrder = {
    "appTier"
})
public class JaxbAppTiersEntity implements MessageObjectInterface {
    // Each list entry is written as a repeated "app-tier" element.
    @XmlElement(name = "app-tier", required = true)
    protected List<JaxbAppTierEntity> appTier;

    /**
     * Gets the value of the appTier property.
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a {@code set} method for the appTier property.
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAppTier().add(newItem);
     * </pre>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link JaxbAppTierEntity }
     */
    public List<JaxbAppTierEntity> getAppTier() {
        // Created on first access, so the getter never returns null and callers add through the
        // returned list.
        if (appTier == null) {
            appTier = new ArrayList<>();
        }
        return this.appTier;
    }

}
