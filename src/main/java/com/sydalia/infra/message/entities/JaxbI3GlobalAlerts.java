package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * The three counters are Java shorts bound to unsignedByte, so a value from 0 to 255 fits without
 * sign trouble; setting a value outside 0 to 255 produces output that breaks the schema type.
 * Licenses is a plain byte with no schema type override, so it keeps the signed byte range of -128
 * to 127.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "i3-global-alerts", namespace = "main", propOrder = {
    "focals",
    "agents",
    "processes",
    "licenses",
    "error"
})
public class JaxbI3GlobalAlerts implements MessageObjectInterface {

    @XmlSchemaType(name = "unsignedByte")
    protected short focals;
    @XmlSchemaType(name = "unsignedByte")
    protected short agents;
    @XmlSchemaType(name = "unsignedByte")
    protected short processes;
    protected byte licenses;
    // Required on the error element is not checked during plain unmarshalling, so this may still
    // be null after reading a message.
    @XmlElement(required = true)
    protected JaxbError error;

    /**
     * Gets the value of the focals property.
     *
     */
    public short getFocals() {
        // Primitive fields default to 0 when the element is absent, so a zero count cannot be told
        // apart from a missing one.
        return focals;
    }

    /**
     * Sets the value of the focals property.
     *
     */
    public void setFocals(short value) {
        this.focals = value;
    }

    /**
     * Gets the value of the agents property.
     *
     */
    public short getAgents() {
        return agents;
    }

    /**
     * Sets the value of the agents property.
     *
     */
    public void setAgents(short value) {
        this.agents = value;
    }

    /**
     * Gets the value of the processes property.
     *
     */
    public short getProcesses() {
        return processes;
    }

    /**
     * Sets the value of the processes property.
     *
     */
    public void setProcesses(short value) {
        this.processes = value;
    }

    /**
     * Gets the value of the licenses property.
     *
     */
    public byte getLicenses() {
        return licenses;
    }

    /**
     * Sets the value of the licenses property.
     *
     */
    public void setLicenses(byte value) {
        this.licenses = value;
    }

    /**
     * Gets the value of the error property.
     *
     * @return possible object is {@link JaxbError }
     *
     */
    public JaxbError getError() {
        return error;
    }

    /**
     * Sets the value of the error property.
     *
     * @param value allowed object is {@link JaxbError }
     *
     */
    public void setError(JaxbError value) {
        this.error = value;
    }

}
