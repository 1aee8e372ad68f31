package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CLARSTORAGEPOOLSHOWLIST_OUTPUT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CLARSTORAGEPOOLSHOWLIST_OUTPUT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="poolsList" type="{CLARAPI_STORAGE_POOL_T}CLARAPI_STORAGE_POOL_T" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CLARSTORAGEPOOLSHOWLIST_OUTPUT_T", namespace = "CLARSTORAGEPOOLSHOWLIST_OUTPUT_T", propOrder = {
    "poolsList"
})
public class CLARSTORAGEPOOLSHOWLIST_OUTPUT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected List<CLARAPI_STORAGE_POOL_T> poolsList;

	/**
	 * Gets the value of the poolsList property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * 
	 */
	public List<CLARAPI_STORAGE_POOL_T> getPoolsList() {
	    if (poolsList == null) {
	        poolsList = new ArrayList<CLARAPI_STORAGE_POOL_T>();
	    }
	    return this.poolsList;
	}

	public String toString() {
	    return "CLARSTORAGEPOOLSHOWLIST_OUTPUT_T[" + "poolsList=" + poolsList + "]";
	}

}
