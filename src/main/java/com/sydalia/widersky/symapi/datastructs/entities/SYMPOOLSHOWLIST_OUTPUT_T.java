package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMPOOLSHOWLIST_OUTPUT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMPOOLSHOWLIST_OUTPUT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="savepools" type="{SYMAPI_SAVEPOOL_T}SYMAPI_SAVEPOOL_T" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMPOOLSHOWLIST_OUTPUT_T", namespace = "SYMPOOLSHOWLIST_OUTPUT_T", propOrder = {
    "savepools"
})
public class SYMPOOLSHOWLIST_OUTPUT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected List<SYMAPI_SAVEPOOL_T> savepools;

	/**
	 * Gets the value of the savepools property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * 
	 */
	public List<SYMAPI_SAVEPOOL_T> getSavepools() {
	    if (savepools == null) {
	        savepools = new ArrayList<SYMAPI_SAVEPOOL_T>();
	    }
	    return this.savepools;
	}

	public String toString() {
	    return "SYMPOOLSHOWLIST_OUTPUT_T[" + "savepools=" + savepools + "]";
	}

}
