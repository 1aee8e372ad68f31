package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CLARPDEVSHOW_INPUT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CLARPDEVSHOW_INPUT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="pdevname" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CLARPDEVSHOW_INPUT_T", namespace = "CLARPDEVSHOW_INPUT_T", propOrder = {
    "pdevname"
})
public class CLARPDEVSHOW_INPUT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected String pdevname;

	/**
	 * Gets the value of the pdevname property.
	 * 
	 */
	public String getPdevname() {
	    return pdevname;
	}

	/**
	 * Sets the value of the pdevname property.
	 * 
	 */
	public void setPdevname(String value) {
	    this.pdevname = value;
	}

	public String toString() {
	    return "CLARPDEVSHOW_INPUT_T[" + "pdevname=" + pdevname + "]";
	}

}
