package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Base for the alerts update requests. The XmlSeeAlso list makes the subtypes known whenever this
 * class is bound; leaving one out breaks binding of that subtype.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "alertsSimpleRequest", namespace = "updateMetricSettings")
@XmlSeeAlso({
    JaxbAlertsGeneralSettingsUpdateRequest.class,
    JaxbAlertsTabRequest.class,
    JaxbAlertsCreateUDFRequestAbstract.class,
    JaxbAlertsMailSettingsUpdateRequest.class,
    JaxbAlertsMomSettingsUpdateRequest.class,
    JaxbAlertsSCOMSettingsUpdateRequest.class,
    JaxbAlertsSnmpSettingsUpdateRequest.class
})
public class JaxbAlertsSimpleRequest
    extends JaxbRequest 
{

    // key, code and product are required, while the scope ids below are optional and null when
    // absent, so callers must handle a missing scope.
    @XmlAttribute(required = true)
    protected String key;
    @XmlAttribute(required = true)
    protected String code;
    @XmlAttribute(required = true)
    protected String product;
    // Attribute names use underscores while field names are camel case; the name value, not the
    // field, defines the wire format.
    @XmlAttribute(name = "environment_id")
    protected String environmentId;
    @XmlAttribute(name = "technology_id")
    protected String technologyId;
    @XmlAttribute(name = "apptier_id")
    protected String apptierId;
    @XmlAttribute(name = "instance_id")
    protected String instanceId;
    @XmlAttribute(name = "indicator_id")
    protected String indicatorId;
    @XmlAttribute(name = "indicator_type")
    protected String indicatorType;

    /**
     * Gets the value of the key property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getKey() {
        return key;
    }

    /**
     * Sets the value of the key property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setKey(String value) {
        this.key = value;
    }

    /**
     * Gets the value of the code property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getCode() {
        return code;
    }

    /**
     * Sets the value of the code property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setCode(String value) {
        this.code = value;
    }

    /**
     * Gets the value of the product property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getProduct() {
        return product;
    }

    /**
     * Sets the value of the product property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setProduct(String value) {
        this.product = value;
    }

    /**
     * Gets the value of the environmentId property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getEnvironmentId() {
        return environmentId;
    }

    /**
     * Sets the value of the environmentId property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setEnvironmentId(String value) {
        this.environmentId = value;
    }

    /**
     * Gets the value of the technologyId property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getTechnologyId() {
        return technologyId;
    }

    /**
     * Sets the value of the technologyId property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setTechnologyId(String value) {
        this.technologyId = value;
    }

    /**
     * Gets the value of the apptierId property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getApptierId() {
        return apptierId;
    }

    /**
     * Sets the value of the apptierId property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setApptierId(String value) {
        this.apptierId = value;
    }

    /**
     * Gets the value of the instanceId property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getInstanceId() {
        return instanceId;
    }

    /**
     * Sets the value of the instanceId property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setInstanceId(String value) {
        this.instanceId = value;
    }

    /**
     * Gets the value of the indicatorId property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getIndicatorId() {
        return indicatorId;
    }

    /**
     * Sets the value of the indicatorId property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setIndicatorId(String value) {
        this.indicatorId = value;
    }

    /**
     * Gets the value of the indicatorType property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getIndicatorType() {
        return indicatorType;
    }

    /**
     * Sets the value of the indicatorType property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setIndicatorType(String value) {
        this.indicatorType = value;
    }

}
