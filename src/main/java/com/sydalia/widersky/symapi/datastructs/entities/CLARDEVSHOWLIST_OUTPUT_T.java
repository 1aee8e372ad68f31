package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CLARDEVSHOWLIST_OUTPUT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CLARDEVSHOWLIST_OUTPUT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="numDevices" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CLARDEVSHOWLIST_OUTPUT_T", namespace = "CLARDEVSHOWLIST_OUTPUT_T", propOrder = {
    "numDevices"
})
public class CLARDEVSHOWLIST_OUTPUT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected long numDevices;

	/**
	 * Gets the value of the numDevices property.
	 * 
	 */
	public long getNumDevices() {
	    return numDevices;
	}

	/**
	 * Sets the value of the numDevices property.
	 * 
	 */
	public void setNumDevices(long value) {
	    this.numDevices = value;
	}

	public String toString() {
	    return "CLARDEVSHOWLIST_OUTPUT_T[" + "numDevices=" + numDevices + "]";
	}

}
