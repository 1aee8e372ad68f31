package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CLARDEVSHOW_INPUT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CLARDEVSHOW_INPUT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="clarid" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="devname" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CLARDEVSHOW_INPUT_T", namespace = "CLARDEVSHOW_INPUT_T", propOrder = {
    "clarid",
    "devname"
})
public class CLARDEVSHOW_INPUT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected String clarid;
	protected String devname;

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
	 * Gets the value of the devname property.
	 * 
	 */
	public String getDevname() {
	    return devname;
	}

	/**
	 * Sets the value of the devname property.
	 * 
	 */
	public void setDevname(String value) {
	    this.devname = value;
	}

	public String toString() {
	    return "CLARDEVSHOW_INPUT_T[" + "clarid=" + clarid + ", devname=" + devname + "]";
	}

}
