package com.sydalia.infra.main.core.dispatch;

import com.sydalia.infra.message.JaxbContext;
import com.sydalia.infra.message.MessageObjectInterface;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.ProductCode;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.Serializable;

import org.jdom.Document;
import org.jdom.output.XMLOutputter;
import org.jdom.transform.JDOMResult;

/**
 * This class represents a request message for the proxy for which a response is expected.
 * 
 */
public class ProxyRequestMessage implements Serializable
{
    /**
     * Part of the persisted queue backup; changing the class shape breaks loading existing
     * backups.
     */
    private static final long           serialVersionUID = 4670932082686392301L;
    private Object                      m_message;
    private ClientRequestorParameters   m_clientRequestorParameters;
    /**
     * Selects how getMessage must be cast: a MessageObjectInterface when true, a Document when
     * false.
     */
    private boolean                     m_isJaxbMessage  = true;

    /**
     * constructor
     * 
     * @param requestorParameters request parameters (e.g. product-installation-info). {@see ClientRequestorParameters}
     * @param message the message to send to the proxy
     */
    public ProxyRequestMessage(ClientRequestorParameters requestorParameters, MessageObjectInterface message)
    {
        // A message built this way is always marked as JAXB.
        this(requestorParameters, message, true);
    }

    /**
     * constructor
     * 
     * @param requestorParameters request parameters (e.g. product-installation-info). {@see ClientRequestorParameters}
     * @param message the message to send to the proxy. The message be an Xml4Java object or a <code>Document</code>.
     * @param isJaxbMessage indicates whether this message is a JAXB object.
     */
    private ProxyRequestMessage(ClientRequestorParameters requestorParameters, Object message, boolean isJaxbMessage)
    {
        m_message = message;
        m_clientRequestorParameters = requestorParameters;
        m_isJaxbMessage = isJaxbMessage;
    }

    /**
     * constructor
     * 
     * @param messageCode the command code to send to
     * @param productCode the product code to send to
     * @param installationCode the installation code to send to
     * @param message the message to send to the proxy
     */
    public ProxyRequestMessage(String messageCode, ProductCode productCode, InstallationCode installationCode, MessageObjectInterface message)
    {
        this(new ClientRequestorParameters(messageCode, productCode, installationCode), message);
    }

    /**
     * constructor
     * 
     * @param requestorParameters request parameters (e.g. product-installation-info). {@see ClientRequestorParameters}
     * @param message the message to send to the proxy
     */
    public ProxyRequestMessage(ClientRequestorParameters requestorParameters, Document message)
    {
        // A Document message is always marked as non-JAXB.
        this(requestorParameters, message, false);
    }
    
    public ProxyRequestMessage(String messageCode, ProductCode productCode, InstallationCode installationCode, Document message)
    {
        this(new ClientRequestorParameters(messageCode, productCode, installationCode), message);
    }

    public ClientRequestorParameters getClientRequestorParameters()
    {
        return m_clientRequestorParameters;
    }

    /**
     * returns the message to send to the proxy
     * 
     * @return the message to send. The value might be
     *         an Xml4Java object or a <code>Document</code>, depending
     *         on the <code>isJaxbMessage</code> value
     */
    public Object getMessage()
    {
        return m_message;
    }

    /**
     * indicates whether this message is a JAXB object
     * 
     * @return <code>true</code> if this message is a JAXB object; otherwise
     *         <code>false</code>
     */
    public boolean isJaxbMessage()
    {
        return m_isJaxbMessage;
    }

    /**
     * Marshals a JAXB message to XML for display; a marshalling failure is returned as text rather
     * than thrown.
     */
    public String toString()
    {
        if (isJaxbMessage())
        {
            JDOMResult result = new JDOMResult();
            try
            {
                // The cast holds because the JAXB flag is set only by constructors taking a
                // MessageObjectInterface.
                JaxbContext.getInstance().marshal((MessageObjectInterface)getMessage(), result);
            }
            catch (PssInternalException e)
            {
                return "Message could not be printed: " + e.getMessage();
            }
            return (new XMLOutputter()).outputString(result.getDocument());
        }
        else
        {
            return (new XMLOutputter()).outputString((Document)getMessage());
        }
    }

}
