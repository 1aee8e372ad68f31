package com.sydalia.infra.main.core.dispatch;

import com.sydalia.infra.message.MessageObjectInterface;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Document;

/**
 * This class represents the response message collected by the message dispatching module after all the logic execution. The message might be an
 * <code>Xml4Java</code> object or a <code>org.jdom.Document</code> depending on the request message type. In case of an exception, an instance of this
 * class will contain the exception.
 * 
 */
public class ProxyResponseMessage
{
    /**
     * Package-private so the queue thread can log the exception directly, without getResponse
     * throwing.
     */
    Throwable                                 m_exception;
    private MessageObjectInterface            m_response;
    private Document                          m_responseDoc;

    /**
     * included a response <code>MessageObjectInterface</code>.
     * 
     * @param response <code>MessageObjectInterface</code> response.
     */
    protected ProxyResponseMessage(MessageObjectInterface response)
    {
        m_response = response;
    }

    /**
     * included a response <code>Document</code>.
     * 
     * @param response <code>Document</code> response.
     */
    protected ProxyResponseMessage(Document response)
    {
        m_responseDoc = response;
    }

    /**
     * include an <code>Exception</code> which was thrown during in-Main processing.
     * @param exception
     */
    protected ProxyResponseMessage(Throwable exception)
    {
        m_exception = exception;
    }

    /**
     * returns the collected response message. Depending on the type it is {@link MessageObjectInterface} or a {@link Document}.
     * 
     * @return response. Method will return if could find in this class any type of a response object.
     * @throws PssInternalException if inner exception exists.
     */
    public Object getResponse() throws PssInternalException
    {
        // A stored exception takes priority and is thrown wrapped, whatever else is set.
        if (m_exception != null)
        {
            throw new InfraException(m_exception, "Error in dispatcher worker");
        }
        if (m_response != null)
        {
            return m_response;
        }
        // Gives the document when no object response exists; null if neither was set.
        return m_responseDoc;
    }

    /**
     * returns the collected response message as a <code>MessageObjectInterface</code>.
     * 
     * @return response.
     * @throws PssInternalException if inner exception exists.
     */
    public MessageObjectInterface getResponseObject() throws PssInternalException
    {
        // Throws ClassCastException if the response is a Document.
        return (MessageObjectInterface)getResponse();
    }

    /**
     * returns the collected response message as a <code>Document</code>.
     * 
     * @return response.
     * @throws PssInternalException if inner exception exists.
     */
    public Document getResponseDocument() throws PssInternalException
    {
        // Throws ClassCastException if the response is a MessageObjectInterface.
        return (Document)getResponse();
    }

    /**
     * checks if an error occured (exception exists).
     * 
     * @return true if error exists, false otherwise.
     */
    public boolean hasError()
    {
        return m_exception != null;
    }
}
