package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CLARSHOW_INPUT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CLARSHOW_INPUT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="clarid" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CLARSHOW_INPUT_T", namespace = "CLARSHOW_INPUT_T", propOrder = {
    "clarid"
})
public class CLARSHOW_INPUT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected String clarid;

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

	public String toString() {
	    return "CLARSHOW_INPUT_T[" + "clarid=" + clarid + "]";
	}

}
