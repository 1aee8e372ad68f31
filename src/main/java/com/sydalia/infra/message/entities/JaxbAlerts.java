package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for alerts complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="alerts">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{main}status"/>
 *         &lt;element ref="{main}trending"/>
 *         &lt;element ref="{main}activity"/>
 *         &lt;element ref="{main}service"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "alerts", namespace = "main", propOrder = {
    "status",
    "trending",
    "activity",
    "service"
})
public class JaxbAlerts implements MessageObjectInterface {

    // The element order comes from propOrder (status, trending, activity, service), and reordering
    // the fields does not change it. All four are required by the schema, but null values are
    // simply left out when marshalling.
    @XmlElement(required = true)
    protected JaxbStatus status;
    @XmlElement(required = true)
    protected JaxbTrending trending;
    @XmlElement(required = true)
    protected JaxbActivity activity;
    @XmlElement(required = true)
    protected JaxbService service;

    /**
     * Gets the value of the status property.
     * 
     * @return
     *     possible object is
     *     {@link JaxbStatus }
     *     
     */
    public JaxbStatus getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     * 
     * @param value
     *     allowed object is
     *     {@link JaxbStatus }
     *     
     */
    public void setStatus(JaxbStatus value) {
        this.status = value;
    }

    /**
     * Gets the value of the trending property.
     * 
     * @return
     *     possible object is
     *     {@link JaxbTrending }
     *     
     */
    public JaxbTrending getTrending() {
        return trending;
    }

    /**
     * Sets the value of the trending property.
     * 
     * @param value
     *     allowed object is
     *     {@link JaxbTrending }
     *     
     */
    public void setTrending(JaxbTrending value) {
        this.trending = value;
    }

    /**
     * Gets the value of the activity property.
     * 
     * @return
     *     possible object is
     *     {@link JaxbActivity }
     *     
     */
    public JaxbActivity getActivity() {
        return activity;
    }

    /**
     * Sets the value of the activity property.
     * 
     * @param value
     *     allowed object is
     *     {@link JaxbActivity }
     *     
     */
    public void setActivity(JaxbActivity value) {
        this.activity = value;
    }

    /**
     * Gets the value of the service property.
     * 
     * @return
     *     possible object is
     *     {@link JaxbService }
     *     
     */
    public JaxbService getService() {
        return service;
    }

    /**
     * Sets the value of the service property.
     * 
     * @param value
     *     allowed object is
     *     {@link JaxbService }
     *     
     */
    public void setService(JaxbService value) {
        this.service = value;
    }

}
