package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * One environment entry. Every field has an explicit upper-case element name, except appTiers,
 * which uses "app-tiers". The propOrder entries name the Java fields, not the XML element names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "environment", namespace = "main", propOrder = {
    "envname",
    "envid",
    "correlationtype",
    "tacapplication",
    "activenetworkagents",
    "osindicator",
    "appTiers",
    "alertstatus",
    "environmentfreetext1",
    "environmentfreetext2",
    "environmentfreetext3",
    "environmentfreetext4",
    "environmentfreetext5",
    "proxyname",
    "proxyid",
    "proxyguiurl",
    "installedindicatoralerts",
    "installedindicatorinsight",
    "installedindicatorforesight"
})
public class JaxbEnvironmentEntity implements MessageObjectInterface{

    @XmlElement(name = "ENV_NAME", required = true)
    protected String envname;
    // The schema declares this as an unsigned short, range 0 to 65535. It is held in an int so the
    // whole range fits. An absent element reads as 0.
    @XmlElement(name = "ENV_ID")
    @XmlSchemaType(name = "unsignedShort")
    protected int envid;
    @XmlElement(name = "CORRELATION_TYPE", required = true)
    protected String correlationtype;
    // Typed as Object, so JAXB does not map the content to a specific Java type. Callers must
    // inspect the runtime type before using it.
    @XmlElement(name = "TAC_APPLICATION", required = true)
    protected Object tacapplication;
    // The schema declares this as an unsigned byte, range 0 to 255. It is held in a short because
    // a Java byte tops out at 127. For example, 200 fits in the short but would wrap in a byte.
    @XmlElement(name = "ACTIVE_NETWORK_AGENTS")
    @XmlSchemaType(name = "unsignedByte")
    protected short activenetworkagents;
    @XmlElement(name = "OS_INDICATOR", required = true)
    protected String osindicator;
    // A nested complex element. It is null unless it is set or present in the input, so callers
    // must check for null before use.
    @XmlElement(name = "app-tiers", required = true)
    protected JaxbAppTiersEntity appTiers;
    // This is an unsigned short held in an int. It is always marshalled, and a missing element
    // reads as 0.
    @XmlElement(name = "ALERT_STATUS")
    @XmlSchemaType(name = "unsignedShort")
    protected int alertstatus;
    // The five free-text fields are each required and independent. Nothing here ties them to the
    // fixed positions 1 to 5.
    @XmlElement(name = "ENVIRONMENT_FREETEXT1", required = true)
    protected String environmentfreetext1;
    @XmlElement(name = "ENVIRONMENT_FREETEXT2", required = true)
    protected String environmentfreetext2;
    @XmlElement(name = "ENVIRONMENT_FREETEXT3", required = true)
    protected String environmentfreetext3;
    @XmlElement(name = "ENVIRONMENT_FREETEXT4", required = true)
    protected String environmentfreetext4;
    @XmlElement(name = "ENVIRONMENT_FREETEXT5", required = true)
    protected String environmentfreetext5;
    @XmlElement(name = "PROXY_NAME", required = true)
    protected String proxyname;
    // The proxy ID is an unsigned short held in an int. An absent element yields 0.
    @XmlElement(name = "PROXY_ID")
    @XmlSchemaType(name = "unsignedShort")
    protected int proxyid;
    // The URL is kept as a plain string. Nothing here checks its form.
    @XmlElement(name = "PROXY_GUI_URL", required = true)
    protected String proxyguiurl;
    // The installed indicators are strings, not booleans. Their allowed values are not constrained
    // here.
    @XmlElement(name = "INSTALLED_INDICATOR_ALERTS", required = true)
    protected String installedindicatoralerts;
    @XmlElement(name = "INSTALLED_INDICATOR_INSIGHT", required = true)
    protected String installedindicatorinsight;
    @XmlElement(name = "INSTALLED_INDICATOR_FORESIGHT", required = true)
    protected String installedindicatorforesight;

    /**
     * Gets the value of the envname property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getENVNAME() {
        return envname;
    }

    /**
     * Sets the value of the envname property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setENVNAME(String value) {
        this.envname = value;
    }

    /**
     * Gets the value of the envid property.
     * 
     */
    public int getENVID() {
        return envid;
    }

    /**
     * Sets the value of the envid property.
     * 
     */
    public void setENVID(int value) {
        this.envid = value;
    }

    /**
     * Gets the value of the correlationtype property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCORRELATIONTYPE() {
        return correlationtype;
    }

    /**
     * Sets the value of the correlationtype property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCORRELATIONTYPE(String value) {
        this.correlationtype = value;
    }

    /**
     * Gets the value of the tacapplication property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getTACAPPLICATION() {
        return tacapplication;
    }

    /**
     * Sets the value of the tacapplication property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setTACAPPLICATION(Object value) {
        this.tacapplication = value;
    }

    /**
     * Gets the value of the activenetworkagents property.
     * 
     */
    public short getACTIVENETWORKAGENTS() {
        return activenetworkagents;
    }

    /**
     * Sets the value of the activenetworkagents property.
     * 
     */
    public void setACTIVENETWORKAGENTS(short value) {
        this.activenetworkagents = value;
    }

    /**
     * Gets the value of the osindicator property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOSINDICATOR() {
        return osindicator;
    }

    /**
     * Sets the value of the osindicator property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOSINDICATOR(String value) {
        this.osindicator = value;
    }

    /**
     * Gets the value of the appTiers property.
     * 
     * @return
     *     possible object is
     *     {@link JaxbAppTiersEntity }
     *     
     */
    public JaxbAppTiersEntity getAppTiers() {
        return appTiers;
    }

    /**
     * Sets the value of the appTiers property.
     * 
     * @param value
     *     allowed object is
     *     {@link JaxbAppTiersEntity }
     *     
     */
    public void setAppTiers(JaxbAppTiersEntity value) {
        this.appTiers = value;
    }

    /**
     * Gets the value of the alertstatus property.
     * 
     */
    public int getALERTSTATUS() {
        return alertstatus;
    }

    /**
     * Sets the value of the alertstatus property.
     * 
     */
    public void setALERTSTATUS(int value) {
        this.alertstatus = value;
    }

    /**
     * Gets the value of the environmentfreetext1 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getENVIRONMENTFREETEXT1() {
        return environmentfreetext1;
    }

    /**
     * Sets the value of the environmentfreetext1 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setENVIRONMENTFREETEXT1(String value) {
        this.environmentfreetext1 = value;
    }

    /**
     * Gets the value of the environmentfreetext2 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getENVIRONMENTFREETEXT2() {
        return environmentfreetext2;
    }

    /**
     * Sets the value of the environmentfreetext2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setENVIRONMENTFREETEXT2(String value) {
        this.environmentfreetext2 = value;
    }

    /**
     * Gets the value of the environmentfreetext3 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getENVIRONMENTFREETEXT3() {
        return environmentfreetext3;
    }

    /**
     * Sets the value of the environmentfreetext3 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setENVIRONMENTFREETEXT3(String value) {
        this.environmentfreetext3 = value;
    }

    /**
     * Gets the value of the environmentfreetext4 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getENVIRONMENTFREETEXT4() {
        return environmentfreetext4;
    }

    /**
     * Sets the value of the environmentfreetext4 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setENVIRONMENTFREETEXT4(String value) {
        this.environmentfreetext4 = value;
    }

    /**
     * Gets the value of the environmentfreetext5 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getENVIRONMENTFREETEXT5() {
        return environmentfreetext5;
    }

    /**
     * Sets the value of the environmentfreetext5 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setENVIRONMENTFREETEXT5(String value) {
        this.environmentfreetext5 = value;
    }

    /**
     * Gets the value of the proxyname property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPROXYNAME() {
        return proxyname;
    }

    /**
     * Sets the value of the proxyname property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPROXYNAME(String value) {
        this.proxyname = value;
    }

    /**
     * Gets the value of the proxyid property.
     * 
     */
    public int getPROXYID() {
        return proxyid;
    }

    /**
     * Sets the value of the proxyid property.
     * 
     */
    public void setPROXYID(int value) {
        this.proxyid = value;
    }

    /**
     * Gets the value of the proxyguiurl property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPROXYGUIURL() {
        return proxyguiurl;
    }

    /**
     * Sets the value of the proxyguiurl property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPROXYGUIURL(String value) {
        this.proxyguiurl = value;
    }

    /**
     * Gets the value of the installedindicatoralerts property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getINSTALLEDINDICATORALERTS() {
        return installedindicatoralerts;
    }

    /**
     * Sets the value of the installedindicatoralerts property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setINSTALLEDINDICATORALERTS(String value) {
        this.installedindicatoralerts = value;
    }

    /**
     * Gets the value of the installedindicatorinsight property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getINSTALLEDINDICATORINSIGHT() {
        return installedindicatorinsight;
    }

    /**
     * Sets the value of the installedindicatorinsight property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setINSTALLEDINDICATORINSIGHT(String value) {
        this.installedindicatorinsight = value;
    }

    /**
     * Gets the value of the installedindicatorforesight property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getINSTALLEDINDICATORFORESIGHT() {
        return installedindicatorforesight;
    }

    /**
     * Sets the value of the installedindicatorforesight property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setINSTALLEDINDICATORFORESIGHT(String value) {
        this.installedindicatorforesight = value;
    }

}
