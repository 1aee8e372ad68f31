/*
 * Parses the first line of an HTTP request header to decide whether the request is for the local
 * server path or must be relayed to a product. It extracts the path, derives a product code from
 * it and, for relay requests, keeps the full header for forwarding. Other header lines can be
 * looked up by exact name.
 */
package com.sydalia.infra.communication.core.server;

import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.ListenerPortsData;
import com.sydalia.shared.util.exception.PssInternalException;

public class UrlParms
{
    private String productCode;
    private boolean isHttpRelay=false;
    private String m_header;
    private String newHttpHeader;

    public UrlParms(String httpHeader) throws CommunicationException
    {
        m_header=httpHeader;
        // The header must contain a CR LF, otherwise indexOf returns -1 and substring throws.
        String firstLine=httpHeader.substring(0, httpHeader.indexOf("\r\n"));
        int httpPos=firstLine.indexOf("://");
        int startPos=0;
        if (httpPos==-1)
        {
            startPos=firstLine.indexOf("/");
        }
        else
        {
            startPos=firstLine.indexOf("/", httpPos+3);
        }
        // The path ends at the first '?' on the line or, when there is none, at the first space
        // after its start. For example "GET /abc/def HTTP/1.1" gives "/abc/def".
        int endPos = firstLine.indexOf("?");
        if (endPos==-1)
        {
            endPos=firstLine.indexOf(" ",startPos);
        }
        String location = firstLine.substring(startPos, endPos);

        // The exact server path yields a null product code, and a deeper path yields the text
        // after the following '/'; both are served locally.
        if (location.equals("/precise/server"))
            productCode=null;
        else if (location.startsWith("/precise/server"))
            productCode=location.substring("/precise/server".length()+1);
        else
        {
            // Any other path is a relay: the product code is its first segment, so "/abc/def"
            // gives "abc" and "/abc" also gives "abc".
            int p=location.indexOf("/",1);
            if (p==-1)
                p=location.length();
            productCode=location.substring(1,p);
            int port=0;
            try
            {
                port=new ListenerPortsData().getProductPort("IN");
            }
            catch (PssInternalException e)
            {
            }
            // A path of just "/" gives an empty code and is rejected. If the port lookup failed
            // above, the message reports port 0.
            if (productCode.trim().length()==0)
                throw new CommunicationException("The port you have specified in the IE is the infra listener port ("+port+"). You should specify the tomcat GUI port instead.");
            isHttpRelay=true;
            newHttpHeader=httpHeader;
        }
    }

    /**
     * Returns the value of the first header line whose name matches exactly, case included, or
     * null. A line whose value itself contains ": " splits into more than two tokens and is
     * skipped.
     */
    public String getHttpHeaderValue(String httpHeaderKey)
    {
        for (String header:m_header.split("\r\n"))
        {
            String[] tokens=header.split(": ");
            if (tokens.length==2)
            {
                if (tokens[0].equals(httpHeaderKey))
                {
                    return tokens[1];
                }
            }
        }
        return null;
    }
    
    public boolean isRelay()
    {
        return isHttpRelay;
    }

    public String getRelayHeader()
    {
        return newHttpHeader;
    }
    
    public String getProductCode()
    {
        return productCode;
    }
    
}
