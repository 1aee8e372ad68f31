package com.sydalia.widersky.symapi.datastructs.entities;

import com.sydalia.widersky.messages.MessageObjectInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SYMAPI_DEVICE_T complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SYMAPI_DEVICE_T">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="symid" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="symDevname" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="pPdevname" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="dgname" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="ldevname" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="devConfig" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="devCapacity64" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="devBlockSize" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="devEmulationType" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="devParameters" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="cachePartitionName" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="policy" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="techType" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="tpDataInfo" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="tpTdevInfoT" type="{SYMAPI_TP_TDEV_INFO_T}SYMAPI_TP_TDEV_INFO_T"/>
 *         &lt;element name="metaInfo" type="{SYMAPI_META_T}SYMAPI_META_T"/>
 *         &lt;element name="directorNum" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="directorIdent" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="directorPortNum" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="tid" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="lun" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="scsiNegotiation" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="alternatePortInfo" type="{SYMAPI_PORT_T}SYMAPI_PORT_T" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="msetHyperInfo" type="{SYMAPI_HYPER_T}SYMAPI_HYPER_T" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SYMAPI_DEVICE_T", namespace = "SYMAPI_DEVICE_T", propOrder = {
    "symid",
    "symDevname",
    "pPdevname",
    "dgname",
    "ldevname",
    "devConfig",
    "devCapacity64",
    "devBlockSize",
    "devEmulationType",
    "devParameters",
    "cachePartitionName",
    "policy",
    "techType",
    "tpDataInfo",
    "tpTdevInfoT",
    "metaInfo",
    "directorNum",
    "directorIdent",
    "directorPortNum",
    "tid",
    "lun",
    "scsiNegotiation",
    "alternatePortInfo",
    "msetHyperInfo"
})
public class SYMAPI_DEVICE_T implements Serializable,MessageObjectInterface{
	private final static long serialVersionUID = 1L;
	protected String symid;
	protected String symDevname;
	protected String pPdevname;
	protected String dgname;
	protected String ldevname;
	protected long devConfig;
	protected long devCapacity64;
	protected long devBlockSize;
	protected long devEmulationType;
	protected long devParameters;
	protected String cachePartitionName;
	protected String policy;
	protected long techType;
	protected long tpDataInfo;
	protected SYMAPI_TP_TDEV_INFO_T tpTdevInfoT;
	protected SYMAPI_META_T metaInfo;
	protected long directorNum;
	protected String directorIdent;
	protected long directorPortNum;
	protected long tid;
	protected long lun;
	protected long scsiNegotiation;
	protected List<SYMAPI_PORT_T> alternatePortInfo;
	protected List<SYMAPI_HYPER_T> msetHyperInfo;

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
	 * Gets the value of the pPdevname property.
	 * 
	 */
	public String getPPdevname() {
	    return pPdevname;
	}

	/**
	 * Sets the value of the pPdevname property.
	 * 
	 */
	public void setPPdevname(String value) {
	    this.pPdevname = value;
	}

	/**
	 * Gets the value of the dgname property.
	 * 
	 */
	public String getDgname() {
	    return dgname;
	}

	/**
	 * Sets the value of the dgname property.
	 * 
	 */
	public void setDgname(String value) {
	    this.dgname = value;
	}

	/**
	 * Gets the value of the ldevname property.
	 * 
	 */
	public String getLdevname() {
	    return ldevname;
	}

	/**
	 * Sets the value of the ldevname property.
	 * 
	 */
	public void setLdevname(String value) {
	    this.ldevname = value;
	}

	/**
	 * Gets the value of the devConfig property.
	 * 
	 */
	public long getDevConfig() {
	    return devConfig;
	}

	/**
	 * Sets the value of the devConfig property.
	 * 
	 */
	public void setDevConfig(long value) {
	    this.devConfig = value;
	}

	/**
	 * Gets the value of the devCapacity64 property.
	 * 
	 */
	public long getDevCapacity64() {
	    return devCapacity64;
	}

	/**
	 * Sets the value of the devCapacity64 property.
	 * 
	 */
	public void setDevCapacity64(long value) {
	    this.devCapacity64 = value;
	}

	/**
	 * Gets the value of the devBlockSize property.
	 * 
	 */
	public long getDevBlockSize() {
	    return devBlockSize;
	}

	/**
	 * Sets the value of the devBlockSize property.
	 * 
	 */
	public void setDevBlockSize(long value) {
	    this.devBlockSize = value;
	}

	/**
	 * Gets the value of the devEmulationType property.
	 * 
	 */
	public long getDevEmulationType() {
	    return devEmulationType;
	}

	/**
	 * Sets the value of the devEmulationType property.
	 * 
	 */
	public void setDevEmulationType(long value) {
	    this.devEmulationType = value;
	}

	/**
	 * Gets the value of the devParameters property.
	 * 
	 */
	public long getDevParameters() {
	    return devParameters;
	}

	/**
	 * Sets the value of the devParameters property.
	 * 
	 */
	public void setDevParameters(long value) {
	    this.devParameters = value;
	}

	/**
	 * Gets the value of the cachePartitionName property.
	 * 
	 */
	public String getCachePartitionName() {
	    return cachePartitionName;
	}

	/**
	 * Sets the value of the cachePartitionName property.
	 * 
	 */
	public void setCachePartitionName(String value) {
	    this.cachePartitionName = value;
	}

	/**
	 * Gets the value of the policy property.
	 * 
	 */
	public String getPolicy() {
	    return policy;
	}

	/**
	 * Sets the value of the policy property.
	 * 
	 */
	public void setPolicy(String value) {
	    this.policy = value;
	}

	/**
	 * Gets the value of the techType property.
	 * 
	 */
	public long getTechType() {
	    return techType;
	}

	/**
	 * Sets the value of the techType property.
	 * 
	 */
	public void setTechType(long value) {
	    this.techType = value;
	}

	/**
	 * Gets the value of the tpDataInfo property.
	 * 
	 */
	public long getTpDataInfo() {
	    return tpDataInfo;
	}

	/**
	 * Sets the value of the tpDataInfo property.
	 * 
	 */
	public void setTpDataInfo(long value) {
	    this.tpDataInfo = value;
	}

	/**
	 * Gets the value of the tpTdevInfoT property.
	 * 
	 */
	public SYMAPI_TP_TDEV_INFO_T getTpTdevInfoT() {
	    return tpTdevInfoT;
	}

	/**
	 * Sets the value of the tpTdevInfoT property.
	 * 
	 */
	public void setTpTdevInfoT(SYMAPI_TP_TDEV_INFO_T value) {
	    this.tpTdevInfoT = value;
	}

	/**
	 * Gets the value of the metaInfo property.
	 * 
	 */
	public SYMAPI_META_T getMetaInfo() {
	    return metaInfo;
	}

	/**
	 * Sets the value of the metaInfo property.
	 * 
	 */
	public void setMetaInfo(SYMAPI_META_T value) {
	    this.metaInfo = value;
	}

	/**
	 * Gets the value of the directorNum property.
	 * 
	 */
	public long getDirectorNum() {
	    return directorNum;
	}

	/**
	 * Sets the value of the directorNum property.
	 * 
	 */
	public void setDirectorNum(long value) {
	    this.directorNum = value;
	}

	/**
	 * Gets the value of the directorIdent property.
	 * 
	 */
	public String getDirectorIdent() {
	    return directorIdent;
	}

	/**
	 * Sets the value of the directorIdent property.
	 * 
	 */
	public void setDirectorIdent(String value) {
	    this.directorIdent = value;
	}

	/**
	 * Gets the value of the directorPortNum property.
	 * 
	 */
	public long getDirectorPortNum() {
	    return directorPortNum;
	}

	/**
	 * Sets the value of the directorPortNum property.
	 * 
	 */
	public void setDirectorPortNum(long value) {
	    this.directorPortNum = value;
	}

	/**
	 * Gets the value of the tid property.
	 * 
	 */
	public long getTid() {
	    return tid;
	}

	/**
	 * Sets the value of the tid property.
	 * 
	 */
	public void setTid(long value) {
	    this.tid = value;
	}

	/**
	 * Gets the value of the lun property.
	 * 
	 */
	public long getLun() {
	    return lun;
	}

	/**
	 * Sets the value of the lun property.
	 * 
	 */
	public void setLun(long value) {
	    this.lun = value;
	}

	/**
	 * Gets the value of the scsiNegotiation property.
	 * 
	 */
	public long getScsiNegotiation() {
	    return scsiNegotiation;
	}

	/**
	 * Sets the value of the scsiNegotiation property.
	 * 
	 */
	public void setScsiNegotiation(long value) {
	    this.scsiNegotiation = value;
	}

	/**
	 * Gets the value of the alternatePortInfo property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * 
	 */
	public List<SYMAPI_PORT_T> getAlternatePortInfo() {
	    if (alternatePortInfo == null) {
	        alternatePortInfo = new ArrayList<SYMAPI_PORT_T>();
	    }
	    return this.alternatePortInfo;
	}

	/**
	 * Gets the value of the msetHyperInfo property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * 
	 */
	public List<SYMAPI_HYPER_T> getMsetHyperInfo() {
	    if (msetHyperInfo == null) {
	        msetHyperInfo = new ArrayList<SYMAPI_HYPER_T>();
	    }
	    return this.msetHyperInfo;
	}

	public String toString() {
	    return "SYMAPI_DEVICE_T[" + "symid=" + symid + ", symDevname=" + symDevname + ", pPdevname=" + pPdevname + ", dgname=" + dgname + ", ldevname=" + ldevname + ", devConfig=" + devConfig + ", devCapacity64=" + devCapacity64 + ", devBlockSize=" + devBlockSize + ", devEmulationType=" + devEmulationType + ", devParameters=" + devParameters + ", cachePartitionName=" + cachePartitionName + ", policy=" + policy + ", techType=" + techType + ", tpDataInfo=" + tpDataInfo + ", tpTdevInfoT=" + tpTdevInfoT + ", metaInfo=" + metaInfo + ", directorNum=" + directorNum + ", directorIdent=" + directorIdent + ", directorPortNum=" + directorPortNum + ", tid=" + tid + ", lun=" + lun + ", scsiNegotiation=" + scsiNegotiation + ", alternatePortInfo=" + alternatePortInfo + ", msetHyperInfo=" + msetHyperInfo + "]";
	}

}
