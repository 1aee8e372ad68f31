package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for row complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="row">
 *   &lt;complexContent>
 *     &lt;extension base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{alertsApptierNameFilter}INSTANCE_APPTIER_NAME"/>
 *       &lt;/sequence>
 *       &lt;attribute name="type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="group" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="num" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "alertsApptierNameFilter", propOrder = {
    "instanceapptiername"
})
public class JaxbAlertsApptierNameFilter
    extends JaxbRow
{

    // This type shares the XmlType name "row" with the other filters; the namespaces keep them
    // apart. The element is written as the uppercase INSTANCE_APPTIER_NAME.
    @XmlElement(name = "INSTANCE_APPTIER_NAME", required = true)
    protected String instanceapptiername;

    /**
     * Gets the value of the instanceapptiername property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getINSTANCEAPPTIERNAME() {
        return instanceapptiername;
    }

    /**
     * Sets the value of the instanceapptiername property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setINSTANCEAPPTIERNAME(String value) {
        this.instanceapptiername = value;
    }

}
