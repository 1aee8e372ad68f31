package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMFASTPOLICYGET_INPUT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMFASTPOLICYGET_INPUT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="symId" type="{http://www.w3.org/2001/XMLSchema}string"/>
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
@XmlType(name = "SYMFASTPOLICYGET_INPUT_T", namespace = "SYMFASTPOLICYGET_INPUT_T", propOrder = {
    "symId",
    "flags"
})
public class SYMFASTPOLICYGET_INPUT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected String symId;
	protected long flags;

	/**
	 * Gets the value of the symId property.
	 * 
	 */
	public String getSymId() {
	    return symId;
	}

	/**
	 * Sets the value of the symId property.
	 * 
	 */
	public void setSymId(String value) {
	    this.symId = value;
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
	    return "SYMFASTPOLICYGET_INPUT_T[" + "symId=" + symId + ", flags=" + flags + "]";
	}

}
