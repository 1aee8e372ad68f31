/*
 * Command channel to a collector, identified by an id, host name and port. Commands carry either
 * an arguments object or a file name with its bytes. Each command returns the response as an
 * InputStream, and createXMLResultWrapper turns that stream, or an XML string, into a wrapper.
 * setSocketTimeout bounds waiting on the connection.
 */
package com.sydalia.javaperf.j2c.rmi;

import java.io.IOException;
import java.io.InputStream;

public interface CollectorClientCommandChannel
{
    public String getChannelId();
   
  
   public String getHostName();
   
   public int getPort();
    
    public InputStream sendCommandAsObject(String command, Object args) throws IOException;
    
    public InputStream sendCommand(String command, Object args) throws IOException;
    
    public InputStream sendCommand(String command, String fileName, byte[] fileData)
            throws IOException;
    
    public XMLResultWrapper createXMLResultWrapper(InputStream in) throws IOException;
   
    public XMLResultWrapper createXMLResultWrapper(String xml) throws IOException;
    
    public void setSocketTimeout(int timeout);
 
}
