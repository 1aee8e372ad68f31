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
 *         &lt;element ref="{alertsEnvironmentNameFilter}INSTANCE_ENV_NAME"/>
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
@XmlType(name = "row", namespace = "alertsEnvironmentNameFilter", propOrder = {
    "instanceenvname"
})
public class JaxbAlertsEnvironmentNameFilter
    extends JaxbRow
{

    // One of several types named "row"; the namespace alertsEnvironmentNameFilter is what tells
    // them apart in the context.
    @XmlElement(name = "INSTANCE_ENV_NAME", required = true)
    protected String instanceenvname;

    /**
     * Gets the value of the instanceenvname property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getINSTANCEENVNAME() {
        return instanceenvname;
    }

    /**
     * Sets the value of the instanceenvname property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setINSTANCEENVNAME(String value) {
        this.instanceenvname = value;
    }

}
