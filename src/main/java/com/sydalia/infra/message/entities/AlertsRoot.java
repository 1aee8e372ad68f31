package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for alertsRroot complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="alertsRroot">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{updateMetricSettings}alertsSimpleRequest"/>
 *       &lt;/sequence>
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"request"})
@XmlRootElement(name = "alertsRroot", namespace="updateMetricSettings")
public class AlertsRoot implements MessageObjectInterface {

    // The type has an empty name, so it is anonymous, and it is a root element in the
    // updateMetricSettings namespace. The tag name "alertsRroot" must match incoming XML exactly
    // as it is spelled here.
    @XmlElement(name = "alertsSimpleRequest", namespace = "updateMetricSettings", required = true)
    protected JaxbAlertsSimpleRequest request;
    // With no name given, the attribute name is the field name "name"; required is enforced only
    // by schema validation, not by the setter.
    @XmlAttribute(required = true)
    protected String name;

    /**
     * Gets the value of the request property.
     * 
     * @return
     *     possible object is
     *     {@link JaxbAlertsSimpleRequest }
     *     
     */
    public JaxbAlertsSimpleRequest getRequest() {
        return request;
    }

    /**
     * Sets the value of the request property.
     * 
     * @param value
     *     allowed object is
     *     {@link JaxbAlertsSimpleRequest }
     *     
     */
    public void setRequest(JaxbAlertsSimpleRequest value) {
        this.request = value;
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

}
