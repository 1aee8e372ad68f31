package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CLARSPSTAT_OUTPUT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CLARSPSTAT_OUTPUT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="pSpStat" type="{CLARAPI_SP_STAT_T}CLARAPI_SP_STAT_T"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CLARSPSTAT_OUTPUT_T", namespace = "CLARSPSTAT_OUTPUT_T", propOrder = {
    "pSpStat"
})
public class CLARSPSTAT_OUTPUT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected CLARAPI_SP_STAT_T pSpStat;

	/**
	 * Gets the value of the pSpStat property.
	 * 
	 */
	public CLARAPI_SP_STAT_T getPSpStat() {
	    return pSpStat;
	}

	/**
	 * Sets the value of the pSpStat property.
	 * 
	 */
	public void setPSpStat(CLARAPI_SP_STAT_T value) {
	    this.pSpStat = value;
	}

	public String toString() {
	    return "CLARSPSTAT_OUTPUT_T[" + "pSpStat=" + pSpStat + "]";
	}

}
