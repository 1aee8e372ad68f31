package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This type shares the type name row with other row classes and differs only by namespace. The
 * namespace must stay distinct, or JAXB reports a name clash between the row types.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "updateMetricActionSettings",
        propOrder = {"alertstatus", "actiontype", "lasting", "parameters", "text"})
public class JaxbMetricActionRow
        extends JaxbRow {

    // The alert status is stored as plain text. Any values the consumer expects are not checked
    // here.
    @XmlElement(name = "ALERT_STATUS", required = true)
    protected String alertstatus;
    @XmlElement(name = "ACTION_TYPE", required = true)
    protected String actiontype;
    // Lasting is a String, so any duration or count it carries is not parsed or range-checked
    // here. A value of zero or a negative number passes through as given.
    @XmlElement(name = "LASTING", required = true)
    protected String lasting;
    // Parameters are kept as one opaque string. Whatever structure they have is read elsewhere.
    @XmlElement(name = "PARAMETERS", required = true)
    protected String parameters;
    @XmlElement(name = "TEXT", required = true)
    protected String text;

    /**
     * Gets the value of the alertstatus property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getALERTSTATUS() {
        return alertstatus;
    }

    /**
     * Sets the value of the alertstatus property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setALERTSTATUS(String value) {
        this.alertstatus = value;
    }

    /**
     * Gets the value of the actiontype property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getACTIONTYPE() {
        return actiontype;
    }

    /**
     * Sets the value of the actiontype property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setACTIONTYPE(String value) {
        this.actiontype = value;
    }

    /**
     * Gets the value of the lasting property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getLASTING() {
        return lasting;
    }

    /**
     * Sets the value of the lasting property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setLASTING(String value) {
        this.lasting = value;
    }

    /**
     * Gets the value of the parameters property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getPARAMETERS() {
        return parameters;
    }

    /**
     * Sets the value of the parameters property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setPARAMETERS(String value) {
        this.parameters = value;
    }

    /**
     * Gets the value of the text property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getTEXT() {
        return text;
    }

    /**
     * Sets the value of the text property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setTEXT(String value) {
        this.text = value;
    }

}
