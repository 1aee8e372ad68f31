/*
 * Serves one client connection as a loop task that reads length-prefixed records. Each doTask
 * reads a fixed-width length field, then that many characters, and hands the record parsed by the
 * factory to the data processor manager. Length or data errors are counted, and the stream is
 * realigned by skipping past the next line terminator. End of stream or a socket error stops the
 * task. beforeLoop opens a buffered reader on the socket with the configured charset, and
 * afterLoop closes it and notifies the parent listener.
 */
package com.sydalia.end2end.collector.InputManager;

import com.sydalia.end2end.ConfigurationManager.AbstractInstanceInfo;
import com.sydalia.end2end.collector.CollectorLoopTask;
import com.sydalia.end2end.collector.CollectorRunTime;
import com.sydalia.end2end.collector.records.AbstractCollectorRecord;
import com.sydalia.end2end.collector.records.AbstractRecordFactory;
import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.end2end.shared.E2EUtils;
import com.sydalia.end2end.shared.IVPUtils.IVPResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class SocketDataHandler extends CollectorLoopTask {
	
	private Socket clientSocket = null;
	private AbstractRecordFactory recordFactory = null;
	/**
	 * Set to a BufferedReader in beforeLoop, which gives the mark and reset support that
	 * skipToNextRecord needs.
	 */
	protected Reader inputReader; 
	protected int recordLengthNumOfBytes;
	protected int readTimeout;
	protected String lineTerminator;
	/**
	 * Allocated in init at the configured initial size and replaced by a larger array when a
	 * record needs more room; it never shrinks, except on refreshConf.
	 */
	private char[] cArrBuff;
	SocketListener parentSocketListener;
	SocketListenerSettings sockSettings;
	protected char cFieldSeparator;
	protected char cDebugFieldSeparator;
	
	protected Charset charset = null;
	
	public SocketDataHandler(Socket soc,SocketListenerSettings sockSettings, SocketListener  parentSocketListener, AppLogger appLogger) 
	{
		clientSocket = soc;
		logger = appLogger;              
        recordLengthNumOfBytes = sockSettings.getRecordLengthNumOfBytes();
        readTimeout = sockSettings.getReadTimeout();
        lineTerminator = sockSettings.getLineTerminator();
        this.sockSettings = sockSettings;
        // Each handler gets its own clone of the configured factory.
        recordFactory = sockSettings.getRecordFactory().clone();
        this.parentSocketListener = parentSocketListener; 
        // Only the first character of each separator setting is used; an empty setting throws
        // StringIndexOutOfBoundsException here.
        cFieldSeparator = sockSettings.fieldSeparator.charAt(0);
        cDebugFieldSeparator = sockSettings.debugFieldSeparator.charAt(0);
        
        String charsetName = sockSettings.getCharsetName();            
		charset = E2EUtils.getCharsetByName(charsetName, Charset.defaultCharset(), logger);      
		logger.fine("charset resolved = '" + charset.name() + "'");
	}
	
	/**
	 * Takes effect only if called before beforeLoop, because the input reader is built from
	 * clientSocket there.
	 */
	public void setSocket(Socket soc) 
	{
		clientSocket = soc;
		logger.fine("opened data socket '" + clientSocket.toString() + "' for thread '" + Thread.currentThread().getName() + "'");
	}
	
	@Override
	public boolean init() throws Exception {
		if (bAlreadyInit) {
			return true;
		}
		setLogger();
		cArrBuff = new char[sockSettings.getInitialRecordMaxLength()];
		bAlreadyInit = true;
		return bAlreadyInit;		
	}
	
	@Override
	public void refreshConf() throws Exception
	{
		bAlreadyInit = false;
		init();
	}
	
	@Override
	public void setLogger() throws Exception {

	}
	
	@Override
	protected void beforeLoop() throws Exception {
		logger.fine("Connection handler thread " + Thread.currentThread().getName() + " started");
        InputStream is = clientSocket.getInputStream();
        InputStreamReader isr = new InputStreamReader(is, charset);
        inputReader = new BufferedReader(isr);
	}
	
	@Override
	protected void afterLoop() throws Exception {
        inputReader.close();
        clientSocket.close();
        // Tells the parent listener that this handler has finished, after the reader and socket
        // are closed.
        parentSocketListener.socketDataHandlerTerminated(this);
	}
	
	/**
	 * Slides a window one character at a time: it reads terminator-length chars and stops after a
	 * match, which consumes the terminator; otherwise it resets and drops one character. Example
	 * with "\r\n" and "xy\r\nNEXT": it tries "xy", then "y\r", then matches "\r\n" and leaves the
	 * stream at "NEXT". It also stops when the reader reports nothing ready.
	 */
	private void skipToNextRecord(Reader inputReader) throws IOException {
		int len = lineTerminator.length();
		char[] buff = new char[len];
		while (inputReader.ready()) {
			inputReader.mark(len+10);
			inputReader.read(buff);
			if (new String(buff).equals(lineTerminator))
				break;
			inputReader.reset();
			inputReader.read();
		}
	}


	/**
	 * Keeps reading until len chars arrive, sleeping 10 ms after each partial read, and returns
	 * the total, which is less than requested when time runs out. Only the sleeps count against
	 * the timeout, so 50 allows at most 5 read attempts, and a timeout of 0 or less reads nothing
	 * and returns 0. It returns -1 as soon as end of stream is seen.
	 */
	private int readAllBytes(Reader inputReader, char[] cArrBuff, int off, int len, int timeoutMS) throws IOException
	{
	    int count = 0;
	    int bytesReadSoFar = 0;
	    for (; timeoutMS > 0; timeoutMS -= 10)
	    {
	        count = inputReader.read(cArrBuff, off, len);
	        if (count == -1)
	        	return -1;
	        bytesReadSoFar += count;
	        if (len == count)
	        	break;
	        E2EUtils.safeSleep(10,logger);
	        len -= count;
	        off += count;
	    }
	    return bytesReadSoFar;
	}
	
	@Override
	public void doTask()
	{
		boolean bDebugFine = logger.isDebugLevelFine();
		boolean bDebugFinest = logger.isDebugLevelFinest();
	    try 
	    {
	        // The length field occupies the first recordLengthNumOfBytes chars of the buffer.
	        int count = readAllBytes(inputReader, cArrBuff, 0, recordLengthNumOfBytes, readTimeout);
	        if (bDebugFinest && count > 0)
	            logger.finest("read '" + count + "' bytes out of '" + recordLengthNumOfBytes + "' " +
	            		      "data is '" + this.getPrintableDataStr(String.valueOf(cArrBuff, 0, count) + "'"));
	        // -1 means the peer closed the connection, so the loop is stopped instead of
	        // realigning.
	        if (count == -1)
	        {
	            logger.fine("client disconnected on length read (-1 bytes read)");
	            stop();	            
                return;
	        }
	        // A short length field within the timeout is treated as a bad record, not as a
	        // disconnect.
	        if (count != recordLengthNumOfBytes)
	        {
	        	logger.severe("9550204","couldn't read record length. skipping record.");
	            if (bDebugFine)
	                logger.fine("couldn't read record length (" + count + " instead of " + recordLengthNumOfBytes + "). skipping record.");
	            sockSettings.counters.recordsWithInvalidLength.inc();
	            skipToNextRecord(inputReader);
	            return;
	        }
	        int nRecLength;
	        try
	        {
	            nRecLength = E2EUtils.parseInt(cArrBuff, 0, count);
	            // A negative length is thrown as NumberFormatException so it takes the same path
	            // as non-numeric text below.
	            if (nRecLength < 0)
	                throw new NumberFormatException("negative record length");
	            // A zero length has its own counter but is realigned the same way as other length
	            // errors.
	            if (nRecLength == 0) 
	            {
	                logger.severe("9550205","Record length is 0. skipping record.");
		            sockSettings.counters.recordsWithZeroLength.inc();
	                skipToNextRecord(inputReader);
	                return;
	            }
	        }
	        catch (NumberFormatException ex)
	        {
	        	logger.severe("9550206","Record length is not a nubmer. skipping record.");
	            sockSettings.counters.recordsWithInvalidLength.inc();
	            skipToNextRecord(inputReader);
	            return;
	        }
	        // The data overwrites the length field at the start of the buffer; the buffer is
	        // replaced only when the record is larger than it.
	        if (nRecLength > cArrBuff.length)
	            cArrBuff = new char[nRecLength];
	        count = readAllBytes(inputReader, cArrBuff, 0, nRecLength, readTimeout);
	        if (bDebugFinest && count > 0)
	            logger.finest("read '" + count + "' bytes out of '" + nRecLength + "' " +
	                          "data is '" + this.getPrintableDataStr(String.valueOf(cArrBuff, 0, count) + "'"));
	        if (count == -1)
	        {
	            logger.fine("client disconnected on data read (-1 bytes read)");
	            stop();
                return;
	        }
	        // A record shorter than announced is dropped and the stream is realigned at the next
	        // terminator.
	        if (count != nRecLength)
	        {
	        	logger.severe("9550207","couldn't read all bytes of record data");
	            if (bDebugFine)
	                logger.fine("couldn't read all bytes of record data (got " + count + " when expected " + nRecLength + "). " +
	                		    "data = '" + getPrintableDataStr(String.valueOf(cArrBuff, 0, count)) + "'");
	            sockSettings.counters.recordsWithUnexpectedLength.inc();
	            skipToNextRecord(inputReader);
	            return;
	        }
	        // Socket records are created with a null version, and the factory sees only the first
	        // nRecLength chars of the buffer.
	        AbstractCollectorRecord rec = recordFactory.createRecord(cArrBuff, nRecLength, null);
	        if (rec != null) {
				sockSettings.counters.recordsParsed.inc();
				CollectorRunTime.getDataProcessorManager().addRecord(rec);
				return;
	       	}
	        else
	        {
	        	sockSettings.counters.recordsParseFailed.inc();
	        	return;
	        }
		} 
	    catch (SocketException ex)
	    {
	    	// SocketException is caught before its superclass IOException, so a dropped connection
	    	// is logged at config level instead of severe.
	    	logger.config("client disconnected (SocketException)");
	    	stop(); 
	    	return;
	    }
	    catch (IOException ex)
	    {
	        logger.severe("9550208","got IOException while reading from socket", ex);
	        stop();
	        return;
		}
	}
		
	public String getPrintableDataStr(String sData) {
		// Swaps the field separator for the debug separator; the result is used only in log
		// messages.
		return sData.replace(this.cFieldSeparator, this.cDebugFieldSeparator);	
	}

	@Override
	public void dumpStatistics() throws Exception {
	
		
	}

	@Override
	public void runIVP(AbstractInstanceInfo instanceID, String agent, ArrayList<IVPResult> ivpResult, boolean printInstInfo) {
		
	}
}
