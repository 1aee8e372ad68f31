package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMDIRSTATLIST_OUTPUT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMDIRSTATLIST_OUTPUT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="pStatList" type="{SYMAPI_DIRECTOR_STAT64_T}SYMAPI_DIRECTOR_STAT64_T" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMDIRSTATLIST_OUTPUT_T", namespace = "SYMDIRSTATLIST_OUTPUT_T", propOrder = {
    "pStatList"
})
public class SYMDIRSTATLIST_OUTPUT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected List<SYMAPI_DIRECTOR_STAT64_T> pStatList;

	/**
	 * Gets the value of the pStatList property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * 
	 */
	public List<SYMAPI_DIRECTOR_STAT64_T> getPStatList() {
	    if (pStatList == null) {
	        pStatList = new ArrayList<SYMAPI_DIRECTOR_STAT64_T>();
	    }
	    return this.pStatList;
	}

	public String toString() {
	    return "SYMDIRSTATLIST_OUTPUT_T[" + "pStatList=" + pStatList + "]";
	}

}
