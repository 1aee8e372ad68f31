package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * The abstract base for dashboard rows. Its fields marshal before each subclass's own fields. The
 * trailing comma in propOrder is legal in a Java array initializer.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "AdminDashboardEntity", propOrder = {
    "statusIcon",
    "criticalityIcon",
    "statusValue",
    "criticalityValue",
    "nodeName",
    "description",
})
@XmlSeeAlso({
    // Listing the subclasses here makes JAXB include them in any context built from this base, so
    // rows can be bound polymorphically. A new subclass must be added to this list.
    JaxbDashboardAgent.class,
    JaxbDashboardProcess.class,
    JaxbDashboardActionItem.class,
    JaxbDashboardLicense.class
})
public abstract class JaxbDashboardEntity extends JaxbRow{

    @XmlElement(required = true)
    protected String statusIcon;
    @XmlElement(required = true)
    protected String criticalityIcon;
    // The status and criticality values are primitives. They are always written, and read as 0 if
    // the element is missing.
    protected int statusValue;
    protected int criticalityValue;
    // The node name lives in the base while subclasses keep their own nodeID. The two are not
    // cross-checked.
    @XmlElement(required = true)
    protected String nodeName;
    @XmlElement(required = true)
    protected String description;

    /**
     * Gets the value of the statusIcon property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStatusIcon() {
        return statusIcon;
    }

    /**
     * Sets the value of the statusIcon property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStatusIcon(String value) {
        this.statusIcon = value;
    }

    /**
     * Gets the value of the criticalityIcon property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCriticalityIcon() {
        return criticalityIcon;
    }

    /**
     * Sets the value of the criticalityIcon property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCriticalityIcon(String value) {
        this.criticalityIcon = value;
    }

    /**
     * Gets the value of the statusValue property.
     * 
     */
    public int getStatusValue() {
        return statusValue;
    }

    /**
     * Sets the value of the statusValue property.
     * 
     */
    public void setStatusValue(int value) {
        this.statusValue = value;
    }

    /**
     * Gets the value of the criticalityValue property.
     * 
     */
    public int getCriticalityValue() {
        return criticalityValue;
    }

    /**
     * Sets the value of the criticalityValue property.
     * 
     */
    public void setCriticalityValue(int value) {
        this.criticalityValue = value;
    }

    /**
     * Gets the value of the nodeName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNodeName() {
        return nodeName;
    }

    /**
     * Sets the value of the nodeName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNodeName(String value) {
        this.nodeName = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

}
