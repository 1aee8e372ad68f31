package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper for a repeated list of consumer elements. It has no setter, so callers fill the list
 * through the getter.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "consumers", namespace = "main", propOrder = {
    "consumer"
})
public class JaxbCostumers
    implements MessageObjectInterface
{

    // The element name defaults to the field name, "consumer". Each list item marshals as one such
    // element, in list order.
    @XmlElement(required = true)
    protected List<JaxbCostumer> consumer;

    /**
     * Gets the value of the consumer property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the consumer property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getConsumer().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link JaxbCostumer }
     * 
     * 
     */
    public List<JaxbCostumer> getConsumer() {
        // The list is created lazily, so the getter never returns null, even before unmarshalling
        // or when no consumer elements were present.
        if (consumer == null) {
            consumer = new ArrayList<JaxbCostumer>();
        }
        // This returns the live list, not a copy. Adding to or clearing it changes what is
        // marshalled.
        return this.consumer;
    }

}
