package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for alertsCreateUDFRequestAbstract complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="alertsCreateUDFRequestAbstract">
 *   &lt;complexContent>
 *     &lt;extension base="{updateMetricSettings}alertsSimpleRequest">
 *       &lt;attribute name="is_list" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="reversed_threshold" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="data_source" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "alertsCreateUDFRequestAbstract", namespace = "updateMetricSettings")
@XmlSeeAlso({
    // XmlSeeAlso pulls the concrete subclass into any context built from this type, so a per-class
    // JaxbContext can still handle it.
    JaxbAlertsCreateUDFRequest.class
})
public class JaxbAlertsCreateUDFRequestAbstract
    extends JaxbAlertsSimpleRequest
{

    // Flags such as is_list are kept as raw strings; no boolean parsing happens here.
    @XmlAttribute(name = "is_list", required = true)
    protected String isList;
    @XmlAttribute(name = "reversed_threshold", required = true)
    protected String reversedThreshold;
    @XmlAttribute(name = "data_source", required = true)
    protected String dataSource;

    /**
     * Gets the value of the isList property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIsList() {
        return isList;
    }

    /**
     * Sets the value of the isList property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIsList(String value) {
        this.isList = value;
    }

    /**
     * Gets the value of the reversedThreshold property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getReversedThreshold() {
        return reversedThreshold;
    }

    /**
     * Sets the value of the reversedThreshold property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setReversedThreshold(String value) {
        this.reversedThreshold = value;
    }

    /**
     * Gets the value of the dataSource property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDataSource() {
        return dataSource;
    }

    /**
     * Sets the value of the dataSource property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDataSource(String value) {
        this.dataSource = value;
    }

}
