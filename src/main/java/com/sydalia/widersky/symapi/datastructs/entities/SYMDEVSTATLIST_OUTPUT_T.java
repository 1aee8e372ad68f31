package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMDEVSTATLIST_OUTPUT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMDEVSTATLIST_OUTPUT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="pStatList" type="{SYMAPI_DEV64_STAT_T}SYMAPI_DEV64_STAT_T" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMDEVSTATLIST_OUTPUT_T", namespace = "SYMDEVSTATLIST_OUTPUT_T", propOrder = {
    "pStatList"
})
public class SYMDEVSTATLIST_OUTPUT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected List<SYMAPI_DEV64_STAT_T> pStatList;

	/**
	 * Gets the value of the pStatList property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * 
	 */
	public List<SYMAPI_DEV64_STAT_T> getPStatList() {
	    if (pStatList == null) {
	        pStatList = new ArrayList<SYMAPI_DEV64_STAT_T>();
	    }
	    return this.pStatList;
	}

	public String toString() {
	    return "SYMDEVSTATLIST_OUTPUT_T[" + "pStatList=" + pStatList + "]";
	}

}
