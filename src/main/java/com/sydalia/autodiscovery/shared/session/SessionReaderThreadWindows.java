package com.sydalia.autodiscovery.shared.session;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reader thread for Windows sessions.
 * Waits until data is ready and then reads only while data is ready.
 */
public class SessionReaderThreadWindows extends SessionReaderThread{
	
	public SessionReaderThreadWindows(Session session) {
		super(session);
		setName("SessionReaderThreadWindows " + session.getConnectionProperties().getHostName());
	}


	/**
	 * This version does not look for an ending token: it writes whatever is available and stops
	 * once the reader is no longer ready.
	 */
	protected  void readInputStream() throws IOException{
	     String line=null;
	   	 InputStreamReader isr = new InputStreamReader(m_inputStream);
	   	 BufferedReader buffer = new BufferedReader(isr);
	     
	     char[] input = new char[m_session.getSessionConfig().getReaderThreadBufferSize()];
	     
	     try{
	         
	    	 // Polls every 500 ms until the first data arrives or a stop is requested. The
	    	 // interrupt from stopReading ends the sleep early, and the flag is checked again.
	    	 while(!m_isInterrupted && !buffer.ready()){
	    		try{
	    			Thread.sleep(500);
	    		}
	    		catch(InterruptedException e){
	    		}
	    	 }
		
	    	 int readSize;
	    	 // ready() is checked before each read so the loop never blocks; a pause in output
	    	 // therefore ends the request even if more output follows later.
	    	 while(!m_isInterrupted && !isFinished() && buffer.ready() && ((readSize=buffer.read(input)) > -1)){
	    		line = new String(input,0,readSize);
		    	 
	    		if (m_outputStream != null) {
	    			m_outputStream.write(line.getBytes(m_session.getSessionConfig().getEncoding()));
		    	}
	    	 }	
		    	 
	    	 if (m_isInterrupted){
	    		// The only place that interrupt IOException will be thrown is from the shell came out
	    		// of the loop not in the middle of line reading.
	    		// Assumes that any place in this code that can throw InterruptedIOException will catch it. 
	    		boolean isInteruppted=Thread.interrupted();
	         	throw new java.io.IOException("IOException is thrown since interruptedIOException should have been thrown (assuming it was caught by other code). interrupted value is: "+ isInteruppted);
	         }
	    	 
	    	 setIsFinished(true);
		    } catch (IOException e) {
		    	  throw e;
			}
		    finally{
		    	// if finished reading then no need to interrupted.
		    	m_isInterrupted=false;
		    }
	}

}
