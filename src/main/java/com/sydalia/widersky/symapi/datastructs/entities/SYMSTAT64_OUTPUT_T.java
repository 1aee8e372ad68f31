package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMSTAT64_OUTPUT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMSTAT64_OUTPUT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="pStat" type="{SYMAPI_STAT64_T}SYMAPI_STAT64_T"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMSTAT64_OUTPUT_T", namespace = "SYMSTAT64_OUTPUT_T", propOrder = {
    "pStat"
})
public class SYMSTAT64_OUTPUT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected SYMAPI_STAT64_T pStat;

	/**
	 * Gets the value of the pStat property.
	 * 
	 */
	public SYMAPI_STAT64_T getPStat() {
	    return pStat;
	}

	/**
	 * Sets the value of the pStat property.
	 * 
	 */
	public void setPStat(SYMAPI_STAT64_T value) {
	    this.pStat = value;
	}

	public String toString() {
	    return "SYMSTAT64_OUTPUT_T[" + "pStat=" + pStat + "]";
	}

}
