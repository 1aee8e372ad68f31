package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One category summary row. Unlike the entity subclasses it extends the row base directly, so it
 * carries none of the shared status or icon fields.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "AdminDashboardCategory", propOrder = {
    "detailType",
    "maxStatusIcon",
    "maxStatusValue",
    "name",
    "totalComponents",
    "mediumStatus",
    "highStatus",
    "totalErrors"
})
public class JaxbDashboardCategory extends JaxbRow{

    // This is the first element in propOrder. Adding a field requires adding its name to
    // propOrder, or JAXB rejects the class when the context is built.
    @XmlElement(required = true)
    protected String detailType;
    @XmlElement(required = true)
    protected String maxStatusIcon;
    // This is a primitive int, so it is always marshalled, and an absent element reads back as 0.
    protected int maxStatusValue;
    @XmlElement(required = true)
    protected String name;
    // The count fields are independent ints. Nothing here enforces that mediumStatus plus
    // highStatus stays within totalComponents.
    protected int totalComponents;
    protected int mediumStatus;
    protected int highStatus;
    // totalErrors is likewise a plain int, defaulting to 0 when the element is missing.
    protected int totalErrors;

    /**
     * Gets the value of the detailType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDetailType() {
        return detailType;
    }

    /**
     * Sets the value of the detailType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDetailType(String value) {
        this.detailType = value;
    }

    /**
     * Gets the value of the maxStatusIcon property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMaxStatusIcon() {
        return maxStatusIcon;
    }

    /**
     * Sets the value of the maxStatusIcon property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMaxStatusIcon(String value) {
        this.maxStatusIcon = value;
    }

    /**
     * Gets the value of the maxStatusValue property.
     * 
     */
    public int getMaxStatusValue() {
        return maxStatusValue;
    }

    /**
     * Sets the value of the maxStatusValue property.
     * 
     */
    public void setMaxStatusValue(int value) {
        this.maxStatusValue = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the totalComponents property.
     * 
     */
    public int getTotalComponents() {
        return totalComponents;
    }

    /**
     * Sets the value of the totalComponents property.
     * 
     */
    public void setTotalComponents(int value) {
        this.totalComponents = value;
    }

    /**
     * Gets the value of the mediumStatus property.
     * 
     */
    public int getMediumStatus() {
        return mediumStatus;
    }

    /**
     * Sets the value of the mediumStatus property.
     * 
     */
    public void setMediumStatus(int value) {
        this.mediumStatus = value;
    }

    /**
     * Gets the value of the highStatus property.
     * 
     */
    public int getHighStatus() {
        return highStatus;
    }

    /**
     * Sets the value of the highStatus property.
     * 
     */
    public void setHighStatus(int value) {
        this.highStatus = value;
    }

    /**
     * Gets the value of the totalErrors property.
     * 
     */
    public int getTotalErrors() {
        return totalErrors;
    }

    /**
     * Sets the value of the totalErrors property.
     * 
     */
    public void setTotalErrors(int value) {
        this.totalErrors = value;
    }

}
