package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMIDENTIFY2RESOLVETYPE_INPUT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMIDENTIFY2RESOLVETYPE_INPUT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="pIdent" type="{SYMAPI_IDENTIFY_T}SYMAPI_IDENTIFY_T"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMIDENTIFY2RESOLVETYPE_INPUT_T", namespace = "SYMIDENTIFY2RESOLVETYPE_INPUT_T", propOrder = {
    "pIdent"
})
public class SYMIDENTIFY2RESOLVETYPE_INPUT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected SYMAPI_IDENTIFY_T pIdent;

	/**
	 * Gets the value of the pIdent property.
	 * 
	 */
	public SYMAPI_IDENTIFY_T getPIdent() {
	    return pIdent;
	}

	/**
	 * Sets the value of the pIdent property.
	 * 
	 */
	public void setPIdent(SYMAPI_IDENTIFY_T value) {
	    this.pIdent = value;
	}

	public String toString() {
	    return "SYMIDENTIFY2RESOLVETYPE_INPUT_T[" + "pIdent=" + pIdent + "]";
	}

}
