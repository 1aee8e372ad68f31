package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMDATAOBJECTRESOLVE_OUTPUT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMDATAOBJECTRESOLVE_OUTPUT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="pResolve" type="{SYMAPI_RESOLVE_INFO_T}SYMAPI_RESOLVE_INFO_T"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMDATAOBJECTRESOLVE_OUTPUT_T", namespace = "SYMDATAOBJECTRESOLVE_OUTPUT_T", propOrder = {
    "pResolve"
})
public class SYMDATAOBJECTRESOLVE_OUTPUT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected SYMAPI_RESOLVE_INFO_T pResolve;

	/**
	 * Gets the value of the pResolve property.
	 * 
	 */
	public SYMAPI_RESOLVE_INFO_T getPResolve() {
	    return pResolve;
	}

	/**
	 * Sets the value of the pResolve property.
	 * 
	 */
	public void setPResolve(SYMAPI_RESOLVE_INFO_T value) {
	    this.pResolve = value;
	}

	public String toString() {
	    return "SYMDATAOBJECTRESOLVE_OUTPUT_T[" + "pResolve=" + pResolve + "]";
	}

}
