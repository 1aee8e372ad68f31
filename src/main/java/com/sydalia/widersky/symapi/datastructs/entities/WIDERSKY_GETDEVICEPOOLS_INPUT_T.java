package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for WIDERSKY_GETDEVICEPOOLS_INPUT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="WIDERSKY_GETDEVICEPOOLS_INPUT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="unitId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WIDERSKY_GETDEVICEPOOLS_INPUT_T", namespace = "WIDERSKY_GETDEVICEPOOLS_INPUT_T", propOrder = {
    "unitId"
})
public class WIDERSKY_GETDEVICEPOOLS_INPUT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected String unitId;

	/**
	 * Gets the value of the unitId property.
	 * 
	 */
	public String getUnitId() {
	    return unitId;
	}

	/**
	 * Sets the value of the unitId property.
	 * 
	 */
	public void setUnitId(String value) {
	    this.unitId = value;
	}

	public String toString() {
	    return "WIDERSKY_GETDEVICEPOOLS_INPUT_T[" + "unitId=" + unitId + "]";
	}

}
