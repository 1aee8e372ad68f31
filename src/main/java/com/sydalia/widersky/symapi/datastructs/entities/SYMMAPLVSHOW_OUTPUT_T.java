package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMMAPLVSHOW_OUTPUT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMMAPLVSHOW_OUTPUT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="pLv" type="{SYMAPI_MAP_LV_INFO_T}SYMAPI_MAP_LV_INFO_T"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMMAPLVSHOW_OUTPUT_T", namespace = "SYMMAPLVSHOW_OUTPUT_T", propOrder = {
    "pLv"
})
public class SYMMAPLVSHOW_OUTPUT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected SYMAPI_MAP_LV_INFO_T pLv;

	/**
	 * Gets the value of the pLv property.
	 * 
	 */
	public SYMAPI_MAP_LV_INFO_T getPLv() {
	    return pLv;
	}

	/**
	 * Sets the value of the pLv property.
	 * 
	 */
	public void setPLv(SYMAPI_MAP_LV_INFO_T value) {
	    this.pLv = value;
	}

	public String toString() {
	    return "SYMMAPLVSHOW_OUTPUT_T[" + "pLv=" + pLv + "]";
	}

}
