package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CLARDEVSTATLIST_OUTPUT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CLARDEVSTATLIST_OUTPUT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="pDeviceList" type="{CLARAPI_DEV_STAT_T}CLARAPI_DEV_STAT_T" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CLARDEVSTATLIST_OUTPUT_T", namespace = "CLARDEVSTATLIST_OUTPUT_T", propOrder = {
    "pDeviceList"
})
public class CLARDEVSTATLIST_OUTPUT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected List<CLARAPI_DEV_STAT_T> pDeviceList;

	/**
	 * Gets the value of the pDeviceList property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * 
	 */
	public List<CLARAPI_DEV_STAT_T> getPDeviceList() {
	    if (pDeviceList == null) {
	        pDeviceList = new ArrayList<CLARAPI_DEV_STAT_T>();
	    }
	    return this.pDeviceList;
	}

	public String toString() {
	    return "CLARDEVSTATLIST_OUTPUT_T[" + "pDeviceList=" + pDeviceList + "]";
	}

}
