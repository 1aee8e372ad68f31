package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CLARLIST_OUTPUT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CLARLIST_OUTPUT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="count" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="idlist" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CLARLIST_OUTPUT_T", namespace = "CLARLIST_OUTPUT_T", propOrder = {
    "count",
    "idlist"
})
public class CLARLIST_OUTPUT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected long count;
	protected List<String> idlist;

	/**
	 * Gets the value of the count property.
	 * 
	 */
	public long getCount() {
	    return count;
	}

	/**
	 * Sets the value of the count property.
	 * 
	 */
	public void setCount(long value) {
	    this.count = value;
	}

	/**
	 * Gets the value of the idlist property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * 
	 */
	public List<String> getIdlist() {
	    if (idlist == null) {
	        idlist = new ArrayList<String>();
	    }
	    return this.idlist;
	}

	public String toString() {
	    return "CLARLIST_OUTPUT_T[" + "count=" + count + ", idlist=" + idlist + "]";
	}

}
