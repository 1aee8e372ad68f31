package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CLARSPSTAT_INPUT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CLARSPSTAT_INPUT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="clarid" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="spident" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="flags" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CLARSPSTAT_INPUT_T", namespace = "CLARSPSTAT_INPUT_T", propOrder = {
    "clarid",
    "spident",
    "flags"
})
public class CLARSPSTAT_INPUT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected String clarid;
	protected long spident;
	protected long flags;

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
	 * Gets the value of the spident property.
	 * 
	 */
	public long getSpident() {
	    return spident;
	}

	/**
	 * Sets the value of the spident property.
	 * 
	 */
	public void setSpident(long value) {
	    this.spident = value;
	}

	/**
	 * Gets the value of the flags property.
	 * 
	 */
	public long getFlags() {
	    return flags;
	}

	/**
	 * Sets the value of the flags property.
	 * 
	 */
	public void setFlags(long value) {
	    this.flags = value;
	}

	public String toString() {
	    return "CLARSPSTAT_INPUT_T[" + "clarid=" + clarid + ", spident=" + spident + ", flags=" + flags + "]";
	}

}
