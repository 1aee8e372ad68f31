package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CLARDEVSHOW_OUTPUT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CLARDEVSHOW_OUTPUT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="pDevice" type="{CLARAPI_DEVICE_T}CLARAPI_DEVICE_T"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CLARDEVSHOW_OUTPUT_T", namespace = "CLARDEVSHOW_OUTPUT_T", propOrder = {
    "pDevice"
})
public class CLARDEVSHOW_OUTPUT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected CLARAPI_DEVICE_T pDevice;

	/**
	 * Gets the value of the pDevice property.
	 * 
	 */
	public CLARAPI_DEVICE_T getPDevice() {
	    return pDevice;
	}

	/**
	 * Sets the value of the pDevice property.
	 * 
	 */
	public void setPDevice(CLARAPI_DEVICE_T value) {
	    this.pDevice = value;
	}

	public String toString() {
	    return "CLARDEVSHOW_OUTPUT_T[" + "pDevice=" + pDevice + "]";
	}

}
