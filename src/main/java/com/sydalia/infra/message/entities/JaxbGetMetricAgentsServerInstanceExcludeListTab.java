package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access binds these fields directly. The namespace tells this "row" type apart from the
 * other row types, and propOrder fixes the element order on output.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "row", namespace = "getMetricAgentsServerInstanceExcludeListTab", propOrder = {"serverexcludelist", "instanceexcludelist"})
public class JaxbGetMetricAgentsServerInstanceExcludeListTab extends JaxbRow {
    @XmlElement(name = "SERVER_EXCLUDE_LIST", required = true)
    protected String serverexcludelist;
    // Nothing here checks or splits the list format. The value passes through as a single string.
    @XmlElement(name = "INSTANCE_EXCLUDE_LIST", required = true)
    protected String instanceexcludelist;

    /**
     * Gets the value of the serverexcludelist property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSERVEREXCLUDELIST() {
        return serverexcludelist;
    }

    /**
     * Sets the value of the serverexcludelist property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSERVEREXCLUDELIST(String value) {
        this.serverexcludelist = value;
    }

    /**
     * Gets the value of the instanceexcludelist property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getINSTANCEEXCLUDELIST() {
        return instanceexcludelist;
    }

    /**
     * Sets the value of the instanceexcludelist property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setINSTANCEEXCLUDELIST(String value) {
        this.instanceexcludelist = value;
    }

}
