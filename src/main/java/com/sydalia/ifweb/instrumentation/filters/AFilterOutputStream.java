package com.sydalia.ifweb.instrumentation.filters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/** 
 * An abstract class representing a filter output stream. The implementations will use it either with byte wrapping or with byte accumulation.
 * The class defines the common methods and utilities both implementations will share for implementing the filter stream functionality. 
 * 
 */
public abstract class AFilterOutputStream extends ServletOutputStream implements IFilterOutputStream
{
	/** The total bytes written so far */
	protected int m_totalBytesWritten = 0;
	
    /**
     * Subclasses use this logger; FINE checks guard the costly dump calls.
     */
    protected final Logger m_log;

	protected final OutputStream m_streamRef;

	protected final ResponseWrapper m_response;

	protected boolean m_closeAsked = false;
	
	// used to change the content-length header only on the first write()
	private boolean m_firstWrite = true;

	protected String m_instrumentAtTag;

	protected boolean m_instrumentAfterTag = false;
	
    /**
     * Either {@link ByteWrappingFilterOutputStream#getLenToAddToContentLen()} or {@link AccFilterOutputStream#getLenToAddToContentLen()}
     * 
     * @return the number of bytes to add to the content length (if the content length was set by the user).
     */
	abstract int getLenToAddToContentLen();
	
	AFilterOutputStream(ServletOutputStream out, ResponseWrapper responseWrapper, Logger log)
	{
		m_streamRef = out;
		m_response = responseWrapper;
		m_log = log;
	}
	
	/**
	 * Same as {@link #writeFirstScriptToStream(OutputStream, byte[], int, int, int, byte[], String, boolean)}, but uses the m_streamRef OutpuStream. 
	 * 
	 * @return the length of written bytes to the stream.
	 * @throws IOException
	 */
	protected int writeFirstScriptToStream(byte[] buf, int off, int len, int firstScriptInsertionIndex, byte[] firstScriptBytes, String charEnc, boolean writeInOnePart)
		throws IOException
	{
		updateContentLengthIfNecessary();
		return writeFirstScriptToStream(m_log, m_streamRef, buf, off, len, firstScriptInsertionIndex, firstScriptBytes, charEnc, writeInOnePart);
	}
	
	/**
	 * If this the first write then change the set content length adding to it the number of bytes the instrumentation addes (footer / header bytes, jsInstrumentation, etc.).
	 * This function should be called before every write to the reference stream. 
	 */
	private void updateContentLengthIfNecessary()
	{
		// Runs once; later writes leave the header as it is even if the added length changes
		// afterwards.
		if (m_firstWrite)
		{
			m_firstWrite = false;

			int contentLengthToWrite = m_response.getContentLength();
			// change the content length only if the length was set by the user
			if (contentLengthToWrite != -1)
			{
				int contentLenToAdd = getLenToAddToContentLen();
				// Since the content length was changed (with one of the write() calls) change the header.
		        if (m_log.isLoggable(Level.FINE))
		            m_log.fine("first write - changing content length: orig=" + contentLengthToWrite + ", change=" + contentLenToAdd + ", newVal=" + (contentLengthToWrite + contentLenToAdd));

		        // For example a set length of 1000 with 120 added bytes sends 1120.
		        m_response.setContentLengthOnResponse(contentLengthToWrite + contentLenToAdd);
			}		
		}
	}
	
	/**
	 * Same as {@link ServletOutputStream#write(int)}, but uses the m_streamRef OutpuStream and sets the content length header if needed.
	 * 
	 * @throws IOException
	 */
	protected void writeToStream(int b) throws IOException
	{
		updateContentLengthIfNecessary();
		m_streamRef.write(b);
    }
	
	/**
	 * Same as {@link ServletOutputStream#write(byte[])}, but uses the m_streamRef OutpuStream and sets the content length header if needed.
	 * 
	 * @throws IOException
	 */
	protected void writeToStream(byte[] b) throws IOException
	{
		updateContentLengthIfNecessary();
		m_streamRef.write(b);
    }
	
	/**
	 * Change the n the content-length header if it was explicitly set by the user using <code>setContentLength()</code> and the total bytes to be wrriten (not includingg the instrumentaion bytes) is bigger then the set one.
	 * 
	 * @param numOfBytesToBeWritten
	 * @throws IOException
	 */
	protected void validateContentLength(int numOfBytesToBeWritten) throws IOException
	{
		// Only raises the length, never lowers it; instrumentation bytes are added later in
		// updateContentLengthIfNecessary.
		int contentLengthToWrite = m_response.getContentLength();
		// if the user set the content length header - fill it using setContentLength, again because if the user uses setHeader, the value will not be known
		if ((contentLengthToWrite != -1) && (contentLengthToWrite < numOfBytesToBeWritten))
		{
			// It happens that the user sets the content length and write more bytes then set, so change the content length just to prevent the server from rejecting the response
            if (m_log.isLoggable(Level.FINE))
                m_log.fine("validateContentLength - set content length is smaller than written bytes (not including instrumentation). Changing content length: orig="+contentLengthToWrite + ", newVal=" + numOfBytesToBeWritten);
			m_response.setContentLength(numOfBytesToBeWritten);
		}
	}
	
	/**
	 * Same as {@link ServletOutputStream#write(byte[],int,int)}, but uses the m_streamRef OutpuStream and sets the content length header if needed.
	 * 
	 * @throws IOException
	 */
	protected void writeToStream(byte[] b, int off, int len) throws IOException
	{
		updateContentLengthIfNecessary();
		m_streamRef.write(b, off, len);
    }
	
	/**
	 * Write the content of a byte array output stream to the reference stream. This function should be used only if the stream was not compressed later.
	 * 
	 * @throws IOException
	 */
	public void writeToStream(ByteArrayOutputStream byteStream) throws IOException
	{
		updateContentLengthIfNecessary();
		byteStream.writeTo(m_streamRef);
	}

	/**
	 * Same as {@link ServletOutputStream#write(byte[])}, but uses stream as the OutpuStream.
	 * 
	 * @throws IOException
	 */
	protected void writeToStream(OutputStream stream, byte[] b) throws IOException
	{
		// The header is adjusted only for writes to the response stream; writes into compression
		// or buffer streams skip it.
		if (stream == m_streamRef)
			updateContentLengthIfNecessary();
		stream.write(b);
	}
	
	/**
	 * @see #writeFirstScriptToStream(OutputStream, byte[], int, int, int, byte[], String, boolean)
	 * 
	 * @throws IOException
	 */
	public void writeFirstScriptToStream(OutputStream stream,byte[] buf, int off, int len, int firstScriptInsertionIndex, byte[] firstScriptBytes, String charEnc , boolean writeInOnePart)
		throws IOException
	{
		if (stream == m_streamRef)
			updateContentLengthIfNecessary();
		writeFirstScriptToStream(m_log, stream, buf, off, len, firstScriptInsertionIndex, firstScriptBytes, charEnc, writeInOnePart);
	}

	/**
	 * Write the given byte array to the given stream and insert the header instrumentation bytes. The implemantation depends on the <code>writeInOnePart</code>
	 * boolean. If it's true, then the implementaion will create a new byte array merging the 3 elements - part1 till script index, first script, part2
	 * and write the merged byte array to the given stream. If it's false, then the implementation will write each element separately.
	 * 
	 * @param stream
	 *            - The stream to write to.
	 * @param buf
	 *            - The byte array to write.
	 * @param off
	 *            - The offset in the byte array to start at (should be always 0).
	 * @param len
	 *            - The number of bytes to write
	 * @param firstScriptInsertionIndex
	 *            - The index in the byte array where to insert the first js script bytes (header bytes)
	 * @param firstScriptBytes
	 *            - The byte array holding the first js bytes.
	 * @param charEnc
	 *            - The character encoding the byte array was initiated with - used for logging.
	 * @param writeInOnePart
	 *            - If true write the all byte array to stream once (merge the 3 parts.
	 * @return the length of written bytes to the stream.
	 * @throws IOException
	 */
	private static int writeFirstScriptToStream(Logger log, OutputStream stream,byte[] buf, int off, int len, int firstScriptInsertionIndex, byte[] firstScriptBytes, String charEnc , boolean writeInOnePart)
		throws IOException
	{
		// In one-part mode a single merged buffer of len plus script bytes is built and written
		// with one call.
		byte[] b = writeInOnePart ? new byte[len + firstScriptBytes.length] : null;
		
		/* part1 */
		int firstPartLen = firstScriptInsertionIndex - off;
		
		if (firstPartLen > 0)
		{
			if (writeInOnePart)
				System.arraycopy(buf, off, b, 0, firstPartLen);
			else
			{
				if (log.isLoggable(Level.FINE))
				{
					log.fine("writing part 1, from " + off + " till " + firstScriptInsertionIndex);
					log.fine(FilterLogger.dump(buf, off, firstPartLen, charEnc));
				}
				
				stream.write(buf, off, firstPartLen);
			}
		}

		/* part 2 */
		int secondPartLen = len - firstPartLen;

		if (writeInOnePart)
		{
			// merge first script js bytes
			System.arraycopy(firstScriptBytes, 0, b, firstPartLen, firstScriptBytes.length);
			if (secondPartLen > 0)
				System.arraycopy(buf, firstScriptInsertionIndex, b, firstPartLen + firstScriptBytes.length, secondPartLen);

			if (log.isLoggable(Level.FINE))
			{
				log.fine("writing instrumented buffer in one part.");				
				log.fine(FilterLogger.dump(b, charEnc));
			}
			
			stream.write(b);
		}
		else
		{
			if (log.isLoggable(Level.FINE))
			{
				log.fine("writing header bytes.");
				log.fine(FilterLogger.dump(firstScriptBytes, charEnc));
				
				if (secondPartLen > 0)
				{
					log.fine("writing part 2, from " + firstScriptInsertionIndex + " till the end - " + (len + off));
					log.fine(FilterLogger.dump(buf, firstScriptInsertionIndex, secondPartLen, charEnc));
				}
			}

			// write first script js bytes
			stream.write(firstScriptBytes);

			if (secondPartLen > 0)
				stream.write(buf, firstScriptInsertionIndex, secondPartLen);
		}

		// Both branches give len + firstScriptBytes.length; for example 500 page bytes and 80
		// script bytes return 580.
		int totalBytesWritten = writeInOnePart ? b.length : (firstScriptBytes.length + len);

		return totalBytesWritten;
	}
	
	/**
	 * @see javax.servlet.ServletOutputStream#isCommitted()
	 */
	public boolean isCommitted()
	{
	    if (m_log.isLoggable(Level.FINE))
	        m_log.fine("isCommitted = " + !m_firstWrite);
	    
		// Committed means something has already been written to m_streamRef.
		return !m_firstWrite;
	}
	
	/**
	 * @see java.io.OutputStream#close()
	 */
	public void close() throws IOException
	{
        m_log.fine("close");
        
		// save we were asked to colse the stream
		m_closeAsked = true;
	}
	
	public void closePostFactum() throws IOException
	{
		// Closes m_streamRef only if close() was called earlier on this filter.
		if (m_closeAsked)
		{
	        m_log.fine("close asked previously - closing stream ref");
			m_streamRef.close();
		}
	}

	/**
	 * @see java.io.OutputStream#flush()
	 */
	public void flush() throws IOException
	{
        m_log.fine("flush");
        
		m_streamRef.flush();
	}
	
	/**
	 * @return the totalBytesWritten
	 */
	public int getTotalBytesWritten()
	{
		return m_totalBytesWritten;
	}

	/**
	 * @see com.sydalia.ifweb.instrumentation.filters.IFilterOutputStream#isStreamUsingAccumulation()
	 */
	public boolean isStreamUsingAccumulation()
	{
		return false;
	}

	public void setInstrumentAtTag(String instrumentAtTag)
	{
		this.m_instrumentAtTag = instrumentAtTag;
	}
	
	public void setInstrumentAfterTag(boolean instrumentAfterTag)
	{
		this.m_instrumentAfterTag = instrumentAfterTag;
	}

	/**
	 * Bytes go through to the wrapped container stream, so that stream decides readiness and
	 * takes the write listener.
	 */
	public boolean isReady()
	{
		return ((ServletOutputStream) m_streamRef).isReady();
	}

	public void setWriteListener(WriteListener writeListener)
	{
		((ServletOutputStream) m_streamRef).setWriteListener(writeListener);
	}
}
