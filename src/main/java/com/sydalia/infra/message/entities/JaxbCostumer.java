/*
 * Holds one consumer id that JAXB binds by field access to the CONSUMER_ID element of the
 * "consumer" type in namespace "main", and it can be passed wherever a MessageObjectInterface is
 * expected.
 */
package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "consumer", namespace = "main", propOrder = {
    "consumerid"
})
public class JaxbCostumer
    implements MessageObjectInterface
{

    // An int covers the whole unsignedShort range of 0 to 65535, and if CONSUMER_ID is absent the
    // field keeps its default of 0.
    @XmlElement(name = "CONSUMER_ID")
    @XmlSchemaType(name = "unsignedShort")
    protected int consumerid;

    /**
     * Gets the value of the consumerid property.
     * 
     */
    public int getCONSUMERID() {
        return consumerid;
    }

    /**
     * Sets the value of the consumerid property.
     * 
     */
    public void setCONSUMERID(int value) {
        this.consumerid = value;
    }

}
