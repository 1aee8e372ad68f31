package com.sydalia.infra.message.entities;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for alertsMailSettingsUpdateRequest complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="alertsMailSettingsUpdateRequest">
 *   &lt;complexContent>
 *     &lt;extension base="{updateMetricSettings}alertsSimpleRequest">
 *       &lt;attribute name="run_mail" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="mail_server" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="email_from" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "alertsMailSettingsUpdateRequest", namespace = "updateAlertsMailSettings")
public class JaxbAlertsMailSettingsUpdateRequest
    extends JaxbAlertsSimpleRequest
{

    /**
     * Sent as the attributes run_mail, mail_server and email_from on top of the base request
     * attributes.
     */
    @XmlAttribute(name = "run_mail", required = true)
    protected String runMail;
    @XmlAttribute(name = "mail_server", required = true)
    protected String mailServer;
    @XmlAttribute(name = "email_from", required = true)
    protected String emailFrom;

    /**
     * JAXB needs this no-argument constructor.
     */
    public JaxbAlertsMailSettingsUpdateRequest() {
	}

	/**
     * Gets the value of the runMail property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRunMail() {
        return runMail;
    }

    /**
     * Sets the value of the runMail property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRunMail(String value) {
        this.runMail = value;
    }

    /**
     * Gets the value of the mailServer property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMailServer() {
        return mailServer;
    }

    /**
     * Sets the value of the mailServer property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMailServer(String value) {
        this.mailServer = value;
    }

    /**
     * Gets the value of the emailFrom property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEmailFrom() {
        return emailFrom;
    }

    /**
     * Sets the value of the emailFrom property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEmailFrom(String value) {
        this.emailFrom = value;
    }

}
