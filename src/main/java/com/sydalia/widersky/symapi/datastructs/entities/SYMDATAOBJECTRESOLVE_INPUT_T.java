package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMDATAOBJECTRESOLVE_INPUT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMDATAOBJECTRESOLVE_INPUT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="objname" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="type" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="flags" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="minNumberBlocks" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMDATAOBJECTRESOLVE_INPUT_T", namespace = "SYMDATAOBJECTRESOLVE_INPUT_T", propOrder = {
    "objname",
    "type",
    "flags",
    "minNumberBlocks"
})
public class SYMDATAOBJECTRESOLVE_INPUT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected String objname;
	protected long type;
	protected long flags;
	protected long minNumberBlocks;

	/**
	 * Gets the value of the objname property.
	 * 
	 */
	public String getObjname() {
	    return objname;
	}

	/**
	 * Sets the value of the objname property.
	 * 
	 */
	public void setObjname(String value) {
	    this.objname = value;
	}

	/**
	 * Gets the value of the type property.
	 * 
	 */
	public long getType() {
	    return type;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 */
	public void setType(long value) {
	    this.type = value;
	}

	/**
	 * Gets the value of the flags property.
	 * 
	 */
	public long getFlags() {
	    return flags;
	}

	/**
	 * Sets the value of the flags property.
	 * 
	 */
	public void setFlags(long value) {
	    this.flags = value;
	}

	/**
	 * Gets the value of the minNumberBlocks property.
	 * 
	 */
	public long getMinNumberBlocks() {
	    return minNumberBlocks;
	}

	/**
	 * Sets the value of the minNumberBlocks property.
	 * 
	 */
	public void setMinNumberBlocks(long value) {
	    this.minNumberBlocks = value;
	}

	public String toString() {
	    return "SYMDATAOBJECTRESOLVE_INPUT_T[" + "objname=" + objname + ", type=" + type + ", flags=" + flags + ", minNumberBlocks=" + minNumberBlocks + "]";
	}

}
