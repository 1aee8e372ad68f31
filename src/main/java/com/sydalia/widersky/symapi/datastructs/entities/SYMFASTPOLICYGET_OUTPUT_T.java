package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMFASTPOLICYGET_OUTPUT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMFASTPOLICYGET_OUTPUT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="pPolicyList" type="{SYMAPI_FAST_POLICY_T}SYMAPI_FAST_POLICY_T" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMFASTPOLICYGET_OUTPUT_T", namespace = "SYMFASTPOLICYGET_OUTPUT_T", propOrder = {
    "pPolicyList"
})
public class SYMFASTPOLICYGET_OUTPUT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected List<SYMAPI_FAST_POLICY_T> pPolicyList;

	/**
	 * Gets the value of the pPolicyList property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * 
	 */
	public List<SYMAPI_FAST_POLICY_T> getPPolicyList() {
	    if (pPolicyList == null) {
	        pPolicyList = new ArrayList<SYMAPI_FAST_POLICY_T>();
	    }
	    return this.pPolicyList;
	}

	public String toString() {
	    return "SYMFASTPOLICYGET_OUTPUT_T[" + "pPolicyList=" + pPolicyList + "]";
	}

}
