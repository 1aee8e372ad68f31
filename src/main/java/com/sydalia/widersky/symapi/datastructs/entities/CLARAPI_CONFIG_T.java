package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CLARAPI_CONFIG_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CLARAPI_CONFIG_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="clarid" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="model" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="numDisks" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numDevs" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="numPdevs" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="spList" type="{CLARAPI_SP_T}CLARAPI_SP_T" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CLARAPI_CONFIG_T", namespace = "CLARAPI_CONFIG_T", propOrder = {
    "clarid",
    "model",
    "numDisks",
    "numDevs",
    "numPdevs",
    "spList"
})
public class CLARAPI_CONFIG_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected String clarid;
	protected String model;
	protected long numDisks;
	protected long numDevs;
	protected long numPdevs;
	protected List<CLARAPI_SP_T> spList;

	/**
	 * Gets the value of the clarid property.
	 * 
	 */
	public String getClarid() {
	    return clarid;
	}

	/**
	 * Sets the value of the clarid property.
	 * 
	 */
	public void setClarid(String value) {
	    this.clarid = value;
	}

	/**
	 * Gets the value of the model property.
	 * 
	 */
	public String getModel() {
	    return model;
	}

	/**
	 * Sets the value of the model property.
	 * 
	 */
	public void setModel(String value) {
	    this.model = value;
	}

	/**
	 * Gets the value of the numDisks property.
	 * 
	 */
	public long getNumDisks() {
	    return numDisks;
	}

	/**
	 * Sets the value of the numDisks property.
	 * 
	 */
	public void setNumDisks(long value) {
	    this.numDisks = value;
	}

	/**
	 * Gets the value of the numDevs property.
	 * 
	 */
	public long getNumDevs() {
	    return numDevs;
	}

	/**
	 * Sets the value of the numDevs property.
	 * 
	 */
	public void setNumDevs(long value) {
	    this.numDevs = value;
	}

	/**
	 * Gets the value of the numPdevs property.
	 * 
	 */
	public long getNumPdevs() {
	    return numPdevs;
	}

	/**
	 * Sets the value of the numPdevs property.
	 * 
	 */
	public void setNumPdevs(long value) {
	    this.numPdevs = value;
	}

	/**
	 * Gets the value of the spList property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * 
	 */
	public List<CLARAPI_SP_T> getSpList() {
	    if (spList == null) {
	        spList = new ArrayList<CLARAPI_SP_T>();
	    }
	    return this.spList;
	}

	public String toString() {
	    return "CLARAPI_CONFIG_T[" + "clarid=" + clarid + ", model=" + model + ", numDisks=" + numDisks + ", numDevs=" + numDevs + ", numPdevs=" + numPdevs + ", spList=" + spList + "]";
	}

}
