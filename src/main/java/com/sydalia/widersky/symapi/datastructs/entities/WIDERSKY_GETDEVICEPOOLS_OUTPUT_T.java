package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for WIDERSKY_GETDEVICEPOOLS_OUTPUT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="WIDERSKY_GETDEVICEPOOLS_OUTPUT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="devicePoolsList" type="{WIDERSKY_DEVICE_POOL_T}WIDERSKY_DEVICE_POOL_T" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WIDERSKY_GETDEVICEPOOLS_OUTPUT_T", namespace = "WIDERSKY_GETDEVICEPOOLS_OUTPUT_T", propOrder = {
    "devicePoolsList"
})
public class WIDERSKY_GETDEVICEPOOLS_OUTPUT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected List<WIDERSKY_DEVICE_POOL_T> devicePoolsList;

	/**
	 * Gets the value of the devicePoolsList property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * 
	 */
	public List<WIDERSKY_DEVICE_POOL_T> getDevicePoolsList() {
	    if (devicePoolsList == null) {
	        devicePoolsList = new ArrayList<WIDERSKY_DEVICE_POOL_T>();
	    }
	    return this.devicePoolsList;
	}

	public String toString() {
	    return "WIDERSKY_GETDEVICEPOOLS_OUTPUT_T[" + "devicePoolsList=" + devicePoolsList + "]";
	}

}
