package com.sydalia.autodiscovery.shared.session;

import com.sydalia.autodiscovery.shared.ITLException;
import com.sydalia.autodiscovery.shared.SessionException;
import com.sydalia.autodiscovery.shared.util.ADLogger;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The main goal for this thread is to continue read from a stream while session does not stop it.
 * The method that runs on the thread is readInputStream. This method reads until it finds an ending pattern.
 */
public class SessionReaderThread extends Thread{

	protected InputStream m_inputStream;
	protected OutputStream m_outputStream;
	
	protected volatile boolean m_isFinished=false;
	// if exit the thread will exit.
	protected volatile boolean m_exit = false;
	protected SessionException m_exception=null;
	protected Logger m_sessionLogger = null;
	
	protected Session m_session=null;
	
	// set when stopReading() asks the reader to stop reading.
	protected volatile boolean m_isInterrupted=false;
	private String m_endingReadToken;
	
	private static final int START_READING_EVENT=0;
	private static final int STOP_READING_EVENT=1;
	
	/**
	 * Holds START_READING_EVENT, STOP_READING_EVENT or -1 (idle). run consumes a start by setting
	 * it back to -1, so one startReading gives exactly one read pass.
	 */
	private AtomicInteger m_currentEvent = new AtomicInteger(-1);

	public SessionReaderThread(Session session) {
		super();
		m_session = session;
		setName("SessionReaderThread " + session.getConnectionProperties().getHostName());
	}
	
	

	
	/**
	 * Must be called before startReading. It clears the previous exception and finished flag so
	 * the next request starts clean.
	 */
	protected void setParams(String endingReadToken, InputStream input, OutputStream output, Logger sessionLogger){
		m_endingReadToken = endingReadToken;
		m_inputStream = input;
		m_outputStream = output;
		m_exception=null;
		m_sessionLogger=sessionLogger;
		setIsFinished(false);
	}
	
	/**
	 * This method should be called to start reading from input.
	 */
	protected synchronized void startReading(){
		// The event is set before start() or notify(), so a reader that wakes up sees the request;
		// a wake-up without it is taken as spurious.
		m_currentEvent.set(START_READING_EVENT);
		if (!isAlive()){
			if (ADLogger.finerActive(ADLogger.sharedlogger)){
				ADLogger.sharedlogger.log(Level.FINER, ADLogger.NO_RESOURCE, "SessionReaderThread thread of session " + m_session + " has been started",null);
			}
			start();
		}
		else{
			if (ADLogger.finestActive(ADLogger.sharedlogger)){
				ADLogger.sharedlogger.log(Level.FINEST, ADLogger.NO_RESOURCE, "SessionReaderThread of session " + m_session + " was notified to start reading",null);
			}
		    notify();
		}
	}
	
	
	/**
	 * This method should be called to stop reading from input.
	 */
	protected synchronized void stopReading(){ 
		if (ADLogger.finestActive(ADLogger.sharedlogger)){
	        ADLogger.sharedlogger.log(Level.FINEST, ADLogger.NO_RESOURCE, "Session reader thread of session " + m_session + " is stopped",null);
		}
		m_currentEvent.set(STOP_READING_EVENT);
		m_isInterrupted=true;
		// interrupt() breaks a blocked read or wait; m_isInterrupted lets the read loop notice the
		// stop between reads.
		interrupt();
		// Wait for a change that we have stopped reading
    	try {
    		// Blocks until readingCompleted sets m_isFinished and notifies. wait() releases the
    		// monitor, which readingCompleted needs to get in.
    		while (!isFinished()){
    			wait();
    		}
    	}catch (InterruptedException e) {
    		ADLogger.sharedlogger.log(Level.WARNING, "1005019");    	
		}    	
	}


	
	public void run() {
		
		while (!m_exit){
			try{
				// The compare-and-set takes the request only once, so a loop pass with no pending
				// start skips reading and goes straight back to waiting.
				if (m_currentEvent.compareAndSet(START_READING_EVENT, -1)){
					if (ADLogger.finestActive(ADLogger.sharedlogger)){
						ADLogger.sharedlogger.log(Level.FINEST, ADLogger.NO_RESOURCE, "SessionReaderThread of session " + m_session + " starts reading input stream",null);
					}
					readInputStream();
				}
			} catch (IOException ioex){    								 
	       		 if (ADLogger.finerActive(ADLogger.sharedlogger)){
	                 ADLogger.sharedlogger.log(Level.FINER,ADLogger.NO_RESOURCE, "IOException because of timeout in SessionReaderThread of session " +  m_session,null, ioex);
	       	  	}
                 // Any IOException, including the one thrown on stop, is recorded as the request's
                 // error instead of ending the thread.
                 SessionException sessionException = new SessionException("IOException occured. Unable to read Read input stream since StreamSession has send interuppt", ITLException.GENERAL_PROBLEM, ioex);
	       		 setException(sessionException);     		     		
			}
			readingCompleted();
		}
	}
	
	private synchronized void readingCompleted(){
		// A start requested before this point has already cleared the flag for its own read.
		if (m_currentEvent.get() != START_READING_EVENT){
			m_isFinished = true;
		}
		// isInterrupted() reads the interrupt status without clearing it.
		boolean isInterrupted = isInterrupted();
		m_isInterrupted=false;
		if (ADLogger.finerActive(ADLogger.sharedlogger)){
			ADLogger.sharedlogger.log(Level.FINER,ADLogger.NO_RESOURCE, "Interrupted flag is: " + m_isInterrupted + " .Thread interrupted status is: " + isInterrupted + ". Both flags are set to false. for session " +  m_session,null);
		}
		
		// Wakes a caller blocked in stopReading.
		notify();	// notify that we have finished reading for this time.
   		try {
   			if (ADLogger.finerActive(ADLogger.sharedlogger)){
   				ADLogger.sharedlogger.log(Level.FINER,ADLogger.NO_RESOURCE, "Going to wait for requests for session " + m_session,null);
   			}
   			while (!m_exit && m_currentEvent.get() != START_READING_EVENT){
   			   wait(); // wait for startReading() to be called.
   			   // The compare-and-set with the same value only tests for a pending start without
   			   // consuming it; run consumes it.
   			   if (m_exit || m_currentEvent.compareAndSet(START_READING_EVENT, START_READING_EVENT) ){
   			       break;		// thread has been notify. (or m_exit was set to true)
   			   }
   			   else {
   				   if (ADLogger.finerActive(ADLogger.sharedlogger)){
   					   ADLogger.sharedlogger.log(Level.FINER,ADLogger.NO_RESOURCE, "Reader thread woke up while waiting inspite m_exit=false or start reading event wasn't called for session " + m_session,null);
   				   }
   			   }
   			}
   		} catch (InterruptedException e) {
   			ADLogger.sharedlogger.log(Level.WARNING, "1005020");    	
		}
	}
	
	protected void readInputStream() throws IOException{
		 String line=null;
	     String prompt = "";
	     // Matching is case-insensitive: both the token and the buffered text are lowercased
	     // before searching.
	     String sessionPrompt = EnhancedString.lower(m_endingReadToken);
	   	 BufferedReader buffer = new BufferedReader(new InputStreamReader(m_inputStream));
	   	 int index = -1;
	   	 boolean tokenFound = false;
	     char[] input = new char[m_session.getSessionConfig().getReaderThreadBufferSize()];
	     
	     try{
	   	 if (ADLogger.finestActive(ADLogger.sharedlogger)){
			 ADLogger.sharedlogger.log(Level.FINEST, ADLogger.NO_RESOURCE, "end reading token is:" + sessionPrompt,null);
		 }
	   	 
	     int readSize;
    	 while((!m_isInterrupted)&&(!isFinished())&&((readSize=buffer.read(input)) > -1)){	 
    		 
	    	line = new String(input,0,readSize);
    	    
	    	if (ADLogger.finestActive(ADLogger.sharedlogger)){
	    		ADLogger.sharedlogger.log(Level.FINEST, ADLogger.NO_RESOURCE, "New read line is:" + line,null);
	    	}
	    	
    	    // prompt carries the tail of the previous chunk so a token split across two reads is
    	    // still found. For example, with a 4-char token, the last 4 chars are held back each
    	    // pass.
    	    String combinedLine = prompt + line;
    	    
    	    // Too short to hold the token, so everything is kept for the next read and nothing is
    	    // written yet.
    	    if (combinedLine.length() < m_endingReadToken.length()){
    	    	// there isn't enough data to check for ending read token.
    	    	prompt = combinedLine;
    	    	continue;
    	    }
    	    
    	    // lastIndexOf is used, so text after the last token occurrence is dropped from the
    	    // output.
    	    if ((index = EnhancedString.lower(combinedLine).lastIndexOf(sessionPrompt)) >= 0)
        	{
    	    	// ending read token is found.
    	    	line = combinedLine.substring(0, index);
    	    	
    	    	// Let's remove line separator from the end of the line if it exists.
    	    	String lineSeparetor = m_session.getLineSeparetor();
        		if (line.endsWith(lineSeparetor)){
        			// remove line separator from the end.
        			line=line.substring(0, line.length()-lineSeparetor.length());
        		}
        		
        		// Finished is set once this chunk is written, which ends the read loop.
        		tokenFound = true;
        		
        		if (ADLogger.finerActive(m_sessionLogger)){
        			m_sessionLogger.log(Level.FINER,ADLogger.NO_RESOURCE, line + m_endingReadToken,null);
        		}
        	}
    	    else{
    	    	// Withholds the last token-length characters in case they begin the token. For
    	    	// example, a 100-char combined line and 4-char token write 96 chars and keep 4.
    	    	int startPrompt = combinedLine.length() - m_endingReadToken.length();
    	    	prompt = combinedLine.substring(startPrompt);
    	    	line = combinedLine.substring(0, startPrompt);
       		 	if (ADLogger.finerActive(m_sessionLogger)){
       		 		m_sessionLogger.log(Level.FINER,ADLogger.NO_RESOURCE, line,null);
    	    	}    	    	
    	    }
    	    
    	    if (m_outputStream != null) {
    	    	m_outputStream.write(line.getBytes(m_session.getSessionConfig().getEncoding()));
    	    }
    	    if (tokenFound){
    	    	setIsFinished(true);
    	    }
    	 }	
    	 
    	 // A stop request that ended the loop is reported as an IOException, so run records an
    	 // error for the request. The interrupt status is cleared first so it does not affect the
    	 // next wait.
    	 if (m_isInterrupted){
			// The only place that interrupt IOException will be thrown is from the shell came out
			// of the loop not in the middle of line reading.
			// Assumes that any place in this code that can throw InterruptedIOException will catch it. 
			boolean isInteruppted=Thread.interrupted();
         	throw new java.io.IOException("IOException is thrown since interruptedIOException should have been thrown (assuming it was caught by other code). interrupted value is: "+ isInteruppted);
         }
    	 
    	 // Reaching end of stream without the token is an error, but the request is still marked
    	 // finished.
    	 if (!isFinished()){
	    	 // the stream ended before the ending read token was found.
	    	 setException(new SessionException("Reading from input has finished although ending reading token wasn't found",ITLException.GENERAL_PROBLEM));
    	 }
    	 
    	 setIsFinished(true);
    	 
	    }catch (IOException e) {
	    	if (m_outputStream != null) {
	      		 if (ADLogger.finerActive(m_sessionLogger)){
	      			 ADLogger.sharedlogger.log(Level.FINER,ADLogger.NO_RESOURCE, "Although IOException, already read data is wrote to the response output stream:" + prompt,null);
	        		 m_sessionLogger.log(Level.FINER,ADLogger.NO_RESOURCE, prompt,null);
	      		 }
	      		 // Flushes the held-back tail so data already read is not lost when the read
	      		 // fails.
	      		 m_outputStream.write(prompt.getBytes(m_session.getSessionConfig().getEncoding()));
	      	 }
	    	  throw e;
		}
	    finally{
	    	// The stop flag applies to one request only and is reset for the next.
	    	m_isInterrupted=false;
	    }
	}
	

	/**
	 * Return true if the last run of this thread has finished.
	 */
	protected synchronized boolean isFinished(){
		return m_isFinished;
	}
	
	protected synchronized void setIsFinished(boolean val){
		m_isFinished = val;
	}
	
	protected synchronized void exit(){
		m_exit = true;
		notify();
		ADLogger.sharedlogger.log(Level.FINEST,ADLogger.NO_RESOURCE,"send notify to exit the SessionReaderThread",null);
	}
	
	protected boolean hasError(){
		return getException() != null;
	}
	
	protected synchronized SessionException getException(){
		return m_exception;
	}
	
	/**
	 * Not synchronized; callers read it through the synchronized getException after the finished
	 * handshake.
	 */
	private void setException(SessionException e){
		m_exception = e;
	}
}
