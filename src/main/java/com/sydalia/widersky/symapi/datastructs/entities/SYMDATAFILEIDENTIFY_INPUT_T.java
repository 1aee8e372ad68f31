package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMDATAFILEIDENTIFY_INPUT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMDATAFILEIDENTIFY_INPUT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="dfname" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMDATAFILEIDENTIFY_INPUT_T", namespace = "SYMDATAFILEIDENTIFY_INPUT_T", propOrder = {
    "dfname"
})
public class SYMDATAFILEIDENTIFY_INPUT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected String dfname;

	/**
	 * Gets the value of the dfname property.
	 * 
	 */
	public String getDfname() {
	    return dfname;
	}

	/**
	 * Sets the value of the dfname property.
	 * 
	 */
	public void setDfname(String value) {
	    this.dfname = value;
	}

	public String toString() {
	    return "SYMDATAFILEIDENTIFY_INPUT_T[" + "dfname=" + dfname + "]";
	}

}
