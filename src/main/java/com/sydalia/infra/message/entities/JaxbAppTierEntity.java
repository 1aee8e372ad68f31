package com.sydalia.infra.message.entities;

import com.sydalia.infra.message.MessageObjectInterface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Mixes primitive elements, nested objects and attributes. Primitive fields default to zero when
 * missing from the input, so a zero cannot be told apart from an absent value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "app-tier", namespace = "main", propOrder = {
    "apptierid",
    "apptiername",
    "application",
    "apptierfrontend",
    "apptierorder",
    "sprorder",
    "tacorder",
    "apptiertechnology",
    "sprsupport",
    "instances",
    "consumers",
    "alerts",
    "apptiersybaseid"
})
public class JaxbAppTierEntity implements MessageObjectInterface {
    // Stored as int because an unsignedShort can exceed the range of Java short.
    @XmlElement(name = "APPTIER_ID")
    @XmlSchemaType(name = "unsignedShort")
    protected int apptierid;
    @XmlElement(name = "APPTIER_NAME", required = true)
    protected String apptiername;
    // Typed as Object, so its content is not bound to a specific class; any structure passes
    // through as whatever JAXB produces for an untyped element.
    @XmlElement(name = "APPLICATION", required = true)
    protected Object application;
    @XmlElement(name = "APPTIER_FRONTEND", required = true)
    protected String apptierfrontend;
    // The order fields are unsignedByte values kept in short, since Java byte is signed and tops
    // out at 127; 255 fits in short.
    @XmlElement(name = "APPTIER_ORDER")
    @XmlSchemaType(name = "unsignedByte")
    protected short apptierorder;
    @XmlElement(name = "SPR_ORDER")
    @XmlSchemaType(name = "unsignedByte")
    protected short sprorder;
    @XmlElement(name = "TAC_ORDER")
    @XmlSchemaType(name = "unsignedByte")
    protected short tacorder;
    @XmlElement(name = "APPTIER_TECHNOLOGY", required = true)
    protected String apptiertechnology;
    @XmlElement(name = "SPR_SUPPORT", required = true)
    protected String sprsupport;
    @XmlElement(required = true)
    protected JaxbInstances instances;
    // The field type is JaxbCostumers while the element name is "consumers"; keep the spelling as
    // it stands when referring to the type.
    @XmlElement(required = true)
    protected JaxbCostumers consumers;
    // Without XmlElement the field is still bound under field access, using the element name
    // "alerts", and it is optional.
    protected JaxbAlerts alerts;
    @XmlElement(name = "APPTIER_SYBASE_ID", required = true)
    protected String apptiersybaseid;
    // These flags are required attributes held as unsignedByte in short; being primitives they
    // serialize as 0 when never set.
    @XmlAttribute(name = "PDAGT", required = true)
    @XmlSchemaType(name = "unsignedByte")
    protected short pdagt;
    @XmlAttribute(name = "OROA", required = true)
    @XmlSchemaType(name = "unsignedByte")
    protected short oroa;
    @XmlAttribute(name = "WWDYN", required = true)
    @XmlSchemaType(name = "unsignedByte")
    protected short wwdyn;
    @XmlAttribute(name = "WWINS", required = true)
    @XmlSchemaType(name = "unsignedByte")
    protected short wwins;
    @XmlAttribute(name = "WWWEB", required = true)
    @XmlSchemaType(name = "unsignedByte")
    protected short wwweb;
    @XmlAttribute(name = "WWEXTC", required = true)
    @XmlSchemaType(name = "unsignedByte")
    protected short wwextc;

    /**
     * Gets the value of the apptierid property.
     */
    public int getAPPTIERID() {
        return apptierid;
    }

    /**
     * Sets the value of the apptierid property.
     */
    public void setAPPTIERID(int value) {
        this.apptierid = value;
    }

    /**
     * Gets the value of the apptiername property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAPPTIERNAME() {
        return apptiername;
    }

    /**
     * Sets the value of the apptiername property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAPPTIERNAME(String value) {
        this.apptiername = value;
    }

    /**
     * Gets the value of the application property.
     *
     * @return possible object is
     * {@link Object }
     */
    public Object getAPPLICATION() {
        return application;
    }

    /**
     * Sets the value of the application property.
     *
     * @param value allowed object is
     *              {@link Object }
     */
    public void setAPPLICATION(Object value) {
        this.application = value;
    }

    /**
     * Gets the value of the apptierfrontend property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAPPTIERFRONTEND() {
        return apptierfrontend;
    }

    /**
     * Sets the value of the apptierfrontend property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAPPTIERFRONTEND(String value) {
        this.apptierfrontend = value;
    }

    /**
     * Gets the value of the apptierorder property.
     */
    public short getAPPTIERORDER() {
        return apptierorder;
    }

    /**
     * Sets the value of the apptierorder property.
     */
    public void setAPPTIERORDER(short value) {
        this.apptierorder = value;
    }

    /**
     * Gets the value of the sprorder property.
     */
    public short getSPRORDER() {
        return sprorder;
    }

    /**
     * Sets the value of the sprorder property.
     */
    public void setSPRORDER(short value) {
        this.sprorder = value;
    }

    /**
     * Gets the value of the tacorder property.
     */
    public short getTACORDER() {
        return tacorder;
    }

    /**
     * Sets the value of the tacorder property.
     */
    public void setTACORDER(short value) {
        this.tacorder = value;
    }

    /**
     * Gets the value of the apptiertechnology property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAPPTIERTECHNOLOGY() {
        return apptiertechnology;
    }

    /**
     * Sets the value of the apptiertechnology property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAPPTIERTECHNOLOGY(String value) {
        this.apptiertechnology = value;
    }

    /**
     * Gets the value of the sprsupport property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSPRSUPPORT() {
        return sprsupport;
    }

    /**
     * Sets the value of the sprsupport property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSPRSUPPORT(String value) {
        this.sprsupport = value;
    }

    /**
     * Gets the value of the instances property.
     *
     * @return possible object is
     * {@link JaxbInstances }
     */
    public JaxbInstances getInstances() {
        return instances;
    }

    /**
     * Sets the value of the instances property.
     *
     * @param value allowed object is
     *              {@link JaxbInstances }
     */
    public void setInstances(JaxbInstances value) {
        this.instances = value;
    }

    /**
     * Gets the value of the consumers property.
     *
     * @return possible object is
     * {@link JaxbCostumers }
     */
    public JaxbCostumers getConsumers() {
        return consumers;
    }

    /**
     * Sets the value of the consumers property.
     *
     * @param value allowed object is
     *              {@link JaxbCostumers }
     */
    public void setConsumers(JaxbCostumers value) {
        this.consumers = value;
    }

    /**
     * Gets the value of the alerts property.
     *
     * @return possible object is
     * {@link JaxbAlerts }
     */
    public JaxbAlerts getAlerts() {
        return alerts;
    }

    /**
     * Sets the value of the alerts property.
     *
     * @param value allowed object is
     *              {@link JaxbAlerts }
     */
    public void setAlerts(JaxbAlerts value) {
        this.alerts = value;
    }

    /**
     * Gets the value of the apptiersybaseid property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getAPPTIERSYBASEID() {
        return apptiersybaseid;
    }

    /**
     * Sets the value of the apptiersybaseid property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setAPPTIERSYBASEID(String value) {
        this.apptiersybaseid = value;
    }

    /**
     * Gets the value of the pdagt property.
     */
    public short getPDAGT() {
        return pdagt;
    }

    /**
     * Sets the value of the pdagt property.
     */
    public void setPDAGT(short value) {
        this.pdagt = value;
    }

    /**
     * Gets the value of the oroa property.
     */
    public short getOROA() {
        return oroa;
    }

    /**
     * Sets the value of the oroa property.
     */
    public void setOROA(short value) {
        this.oroa = value;
    }

    /**
     * Gets the value of the wwdyn property.
     */
    public short getWWDYN() {
        return wwdyn;
    }

    /**
     * Sets the value of the wwdyn property.
     */
    public void setWWDYN(short value) {
        this.wwdyn = value;
    }

    /**
     * Gets the value of the wwins property.
     */
    public short getWWINS() {
        return wwins;
    }

    /**
     * Sets the value of the wwins property.
     */
    public void setWWINS(short value) {
        this.wwins = value;
    }

    /**
     * Gets the value of the wwweb property.
     */
    public short getWWWEB() {
        return wwweb;
    }

    /**
     * Sets the value of the wwweb property.
     */
    public void setWWWEB(short value) {
        this.wwweb = value;
    }

    /**
     * Gets the value of the wwextc property.
     */
    public short getWWEXTC() {
        return wwextc;
    }

    /**
     * Sets the value of the wwextc property.
     */
    public void setWWEXTC(short value) {
        this.wwextc = value;
    }
}
