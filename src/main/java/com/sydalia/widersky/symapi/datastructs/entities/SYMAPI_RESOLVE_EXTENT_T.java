package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMAPI_RESOLVE_EXTENT_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMAPI_RESOLVE_EXTENT_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="symid" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="symDevname" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="extentFlags" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="size" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="columnNum" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMAPI_RESOLVE_EXTENT_T", namespace = "SYMAPI_RESOLVE_EXTENT_T", propOrder = {
    "symid",
    "symDevname",
    "extentFlags",
    "size",
    "columnNum"
})
public class SYMAPI_RESOLVE_EXTENT_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected String symid;
	protected String symDevname;
	protected long extentFlags;
	protected long size;
	protected long columnNum;

	/**
	 * Gets the value of the symid property.
	 * 
	 */
	public String getSymid() {
	    return symid;
	}

	/**
	 * Sets the value of the symid property.
	 * 
	 */
	public void setSymid(String value) {
	    this.symid = value;
	}

	/**
	 * Gets the value of the symDevname property.
	 * 
	 */
	public String getSymDevname() {
	    return symDevname;
	}

	/**
	 * Sets the value of the symDevname property.
	 * 
	 */
	public void setSymDevname(String value) {
	    this.symDevname = value;
	}

	/**
	 * Gets the value of the extentFlags property.
	 * 
	 */
	public long getExtentFlags() {
	    return extentFlags;
	}

	/**
	 * Sets the value of the extentFlags property.
	 * 
	 */
	public void setExtentFlags(long value) {
	    this.extentFlags = value;
	}

	/**
	 * Gets the value of the size property.
	 * 
	 */
	public long getSize() {
	    return size;
	}

	/**
	 * Sets the value of the size property.
	 * 
	 */
	public void setSize(long value) {
	    this.size = value;
	}

	/**
	 * Gets the value of the columnNum property.
	 * 
	 */
	public long getColumnNum() {
	    return columnNum;
	}

	/**
	 * Sets the value of the columnNum property.
	 * 
	 */
	public void setColumnNum(long value) {
	    this.columnNum = value;
	}

	public String toString() {
	    return "SYMAPI_RESOLVE_EXTENT_T[" + "symid=" + symid + ", symDevname=" + symDevname + ", extentFlags=" + extentFlags + ", size=" + size + ", columnNum=" + columnNum + "]";
	}

}
