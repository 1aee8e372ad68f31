package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Instances are wrapped in a single list element named after the field. Because no name is given
 * in XmlElement, each child is written as an element called instance.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "instances", namespace = "main",
        propOrder = {"instance"})
public class JaxbInstances implements MessageObjectInterface {

    @XmlElement(required = true)
    protected List<com.sydalia.infra.message.entities.JaxbInstance> instance;

    /**
     * Gets the value of the instance property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the instance property.
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getInstance().add(newItem);
     * </pre>
     * <p>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link com.sydalia.infra.message.entities.JaxbInstance }
     */
    public List<com.sydalia.infra.message.entities.JaxbInstance> getInstance() {
        // The list is created on first access, so this getter never returns null. An empty list
        // and a list that was never touched produce the same output.
        if (instance == null) {
            // The live list is returned, so callers add items to it directly rather than replacing
            // it. No setter exists for this reason.
            instance = new ArrayList<com.sydalia.infra.message.entities.JaxbInstance>();
        }
        return this.instance;
    }

}
