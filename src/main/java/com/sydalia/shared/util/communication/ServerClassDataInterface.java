package com.sydalia.shared.util.communication;

import java.io.InputStream;
import java.io.OutputStream;

import org.jdom.Document;

/**
 * interface implemented by server cable in order to allow access to data
 * 
 */
public interface ServerClassDataInterface
{
    /**
     * return service id
     * 
     * @throws CommunicationException
     */
    public String getServiceId() throws CommunicationException;

    /**
     * receive xml
     * 
     * @throws CommunicationException
     */
    public Document getXml() throws CommunicationException;

    /**
     * return the input stream used for this request. this stream contains only
     * body. this stream allow the read of upload file data before
     * servcerClassFunction starts.
     * 
     * @return stream
     * @throws CommunicationException
     */
    public InputStream getInputStream() throws CommunicationException;

    /**
     * send xml
     * 
     * @param doc
     *        document
     * @throws CommunicationException
     */
    public void putXml(Document doc) throws CommunicationException;

    /**
     * return the output stream for this connection
     * 
     * @return stream
     * @throws CommunicationException
     */
    public OutputStream getOutputStream() throws CommunicationException;

    /**
     * get version from header
     * 
     * @return version
     */
    public String getVersion();

}
