package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMPOOLSHOWLIST_INPUT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMPOOLSHOWLIST_INPUT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="symId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="poolType" type="{http://www.w3.org/2001/XMLSchema}long"/>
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
@XmlType(name = "SYMPOOLSHOWLIST_INPUT_T", namespace = "SYMPOOLSHOWLIST_INPUT_T", propOrder = {
    "symId",
    "poolType",
    "flags"
})
public class SYMPOOLSHOWLIST_INPUT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected String symId;
	protected long poolType;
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
	 * Gets the value of the poolType property.
	 * 
	 */
	public long getPoolType() {
	    return poolType;
	}

	/**
	 * Sets the value of the poolType property.
	 * 
	 */
	public void setPoolType(long value) {
	    this.poolType = value;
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
	    return "SYMPOOLSHOWLIST_INPUT_T[" + "symId=" + symId + ", poolType=" + poolType + ", flags=" + flags + "]";
	}

}
