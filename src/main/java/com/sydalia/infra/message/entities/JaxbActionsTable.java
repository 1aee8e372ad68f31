package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ActionsTable complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ActionsTable">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{updateMetricActionSettings}rows"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActionsTable", namespace="updateMetricActionSettings", propOrder = {"rows"})
public class JaxbActionsTable implements MessageObjectInterface {

    // The JAXB binding needs a no-argument constructor; required = true still lets a null pass
    // through unless a schema is validated.
    @XmlElement(required = true)
    protected JaxbRowset rows;

    // JAXB needs this no-argument constructor to build instances while unmarshalling.
    public JaxbActionsTable() {
	}

	/**
     * Gets the value of the rows property.
     * 
     * @return
     *     possible object is
     *     {@link JaxbRowset }
     *     
     */
    public JaxbRowset getRows() {
        return rows;
    }

    /**
     * Sets the value of the rows property.
     * 
     * @param value
     *     allowed object is
     *     {@link JaxbRowset }
     *     
     */
    public void setRows(JaxbRowset value) {
        this.rows = value;
    }

}
