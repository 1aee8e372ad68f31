package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMAPI_FAST_POLICY_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMAPI_FAST_POLICY_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="policyName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="policyTiers" type="{SYMAPI_FAST_POLICY_TIER_T}SYMAPI_FAST_POLICY_TIER_T" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMAPI_FAST_POLICY_T", namespace = "SYMAPI_FAST_POLICY_T", propOrder = {
    "policyName",
    "policyTiers"
})
public class SYMAPI_FAST_POLICY_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected String policyName;
	protected List<SYMAPI_FAST_POLICY_TIER_T> policyTiers;

	/**
	 * Gets the value of the policyName property.
	 * 
	 */
	public String getPolicyName() {
	    return policyName;
	}

	/**
	 * Sets the value of the policyName property.
	 * 
	 */
	public void setPolicyName(String value) {
	    this.policyName = value;
	}

	/**
	 * Gets the value of the policyTiers property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * 
	 */
	public List<SYMAPI_FAST_POLICY_TIER_T> getPolicyTiers() {
	    if (policyTiers == null) {
	        policyTiers = new ArrayList<SYMAPI_FAST_POLICY_TIER_T>();
	    }
	    return this.policyTiers;
	}

	public String toString() {
	    return "SYMAPI_FAST_POLICY_T[" + "policyName=" + policyName + ", policyTiers=" + policyTiers + "]";
	}

}
