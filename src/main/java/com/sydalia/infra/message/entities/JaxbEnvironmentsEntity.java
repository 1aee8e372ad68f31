package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The list is bound through the field, so the XML holds one repeated environment element per list
 * entry.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "environments", namespace = "main", propOrder = { "environment" })
public class JaxbEnvironmentsEntity implements MessageObjectInterface {

    // The field stays null until getEnvironment is first called or unmarshalling fills it.
    @XmlElement(required = true)
    protected List<JaxbEnvironmentEntity> environment;

    /**
     * Gets the value of the environment property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the environment property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getEnvironment().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link JaxbEnvironmentEntity }
     * 
     * 
     * @return
     *     The value of the environment property.
     */
    public List<JaxbEnvironmentEntity> getEnvironment() {
        // The list is created lazily, so callers never receive null. An object read from XML with
        // no environment elements returns an empty list.
        if (environment == null) {
            environment = new ArrayList<JaxbEnvironmentEntity>();
        }
        return this.environment;
    }

}
