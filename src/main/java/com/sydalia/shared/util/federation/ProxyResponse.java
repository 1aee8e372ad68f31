package com.sydalia.shared.util.federation;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.InputStream;

import org.jdom.Document;

/**
 * an object representing a proxy response<br>
 * more precise: a stored server response, unmarshalled from channel logic<br>
 * handles both cases: InputStream/Document<br>
 * handles errors and exceptions<br>
 * made as a result of a request to proxy<br>
 */
public class ProxyResponse {

    //////////////////////
    // data 

    private Throwable m_error; // error occured while requesting
    private InputStream m_input; // input stream
    private Document m_document; // the xml parse
    private int m_proxyId;

    //////////////////////


    /**
     * constructor
     * used for legal xml response or illegal one
     * if not streamMode, data is retrieved and parsed
     * @param e
     * @param in
     * @param streamMode 
     * @throws PssInternalException 
     */
    public ProxyResponse(Throwable e, InputStream in, int proxyId, boolean streamMode) throws PssInternalException {
        m_error = e;
        m_input = in;
        m_proxyId = proxyId;

        // In xml mode a response without an error is parsed right away; an error response keeps
        // its document null.
        if(!streamMode) {
            if(m_error == null) {
                // form document from stream
                m_document = new XmlBuilder(getResponseAsStream()).getDocument();
            }
        }
    }

    public int getProxyId() {
        return m_proxyId;
    }

    
    /**
     * return error occured, if there was one
     * null otherwise
     * @return
     * @throws PssInternalException 
     */
    public Throwable getError() throws PssInternalException {
        return m_error;
    }

    /**
     * return the response as a document
     * @return
     * @throws PssInternalException 
     */
    public Document getResponseAsXml() throws PssInternalException {
        // A document parsed in xml mode is returned again on later calls without rereading the
        // stream.
        if(m_document != null) {
            // document already formed when handling proxy, due to not being in stream mode
            return m_document;
        }else {
            // stream mode: document creates on demand
            m_document = new XmlBuilder(getResponseAsStream()).getDocument();
            return m_document;
        }
    }

    /**
     * throws exception if error exists
     * read error 
     * @throws PssInternalException 
     */
    private void checkError() throws PssInternalException {
        // The stored error is wrapped, so callers of the getters receive it as an InfraException.
        if(m_error != null) {
            throw new InfraException(m_error,"cannot get response, error occured");
        }
    }

    /**
     * return the response as an inputstream
     * @return
     * @throws PssInternalException 
     */
    public InputStream getResponseAsStream() throws PssInternalException {
        // fails if an error occurred
        // fails if the response was already parsed into an xml document
        checkError();
        // A non-null document means the stream has already been read and cannot be handed out
        // again.
        if(m_document != null) {
            throw new InfraException(null,"cannot get stream, streaming mode not set");
        }

        return m_input;
    }


}
