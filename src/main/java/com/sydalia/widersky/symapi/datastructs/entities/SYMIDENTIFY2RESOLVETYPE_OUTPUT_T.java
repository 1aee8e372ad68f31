package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMIDENTIFY2RESOLVETYPE_OUTPUT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMIDENTIFY2RESOLVETYPE_OUTPUT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="type" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMIDENTIFY2RESOLVETYPE_OUTPUT_T", namespace = "SYMIDENTIFY2RESOLVETYPE_OUTPUT_T", propOrder = {
    "type"
})
public class SYMIDENTIFY2RESOLVETYPE_OUTPUT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected long type;

	/**
	 * Gets the value of the type property.
	 * 
	 */
	public long getType() {
	    return type;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 */
	public void setType(long value) {
	    this.type = value;
	}

	public String toString() {
	    return "SYMIDENTIFY2RESOLVETYPE_OUTPUT_T[" + "type=" + type + "]";
	}

}
