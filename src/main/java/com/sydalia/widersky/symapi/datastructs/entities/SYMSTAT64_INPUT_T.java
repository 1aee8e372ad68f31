package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMSTAT64_INPUT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMSTAT64_INPUT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="symid" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="statFlags" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMSTAT64_INPUT_T", namespace = "SYMSTAT64_INPUT_T", propOrder = {
    "symid",
    "statFlags"
})
public class SYMSTAT64_INPUT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected String symid;
	protected long statFlags;

	/**
	 * Gets the value of the symid property.
	 * 
	 */
	public String getSymid() {
	    return symid;
	}

	/**
	 * Sets the value of the symid property.
	 * 
	 */
	public void setSymid(String value) {
	    this.symid = value;
	}

	/**
	 * Gets the value of the statFlags property.
	 * 
	 */
	public long getStatFlags() {
	    return statFlags;
	}

	/**
	 * Sets the value of the statFlags property.
	 * 
	 */
	public void setStatFlags(long value) {
	    this.statFlags = value;
	}

	public String toString() {
	    return "SYMSTAT64_INPUT_T[" + "symid=" + symid + ", statFlags=" + statFlags + "]";
	}

}
