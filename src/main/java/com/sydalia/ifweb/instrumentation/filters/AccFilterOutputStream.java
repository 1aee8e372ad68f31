package com.sydalia.ifweb.instrumentation.filters;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Serves as a wrapper of the response of the servlet's output stream (of the data that should be filtered).<br>
 * It accumulates the written bytes in an <code>ByteArrayOutputStream</code> and when <code>finishInstrumentation</code> is called inserts the according bytes<br>
 * (header / footer Javascript) and, if enabled, instruments the Javascript.<br>
 * Compressed (gzip / deflate) content is unzipped before the instrumentation and re-compressed afterwards.
 */
public class AccFilterOutputStream extends AFilterOutputStream implements IFilterOutputStream
{
	/**
	 * Holds the whole response body until finishInstrumentation rewrites it; nothing reaches the
	 * client before that.
	 */
	private final ByteArrayOutputStream m_accStream;

	private final boolean m_useParsing;

	private final int m_maxParsingBytes;

	private final boolean m_partialParsing;

	private final boolean m_insertSecondScript;
    
    private final boolean m_enableJsInstrumentation;

	private CharEncByteSet m_charEncByteSet;

	private int m_lenToAddToCL = 0;

	/**
	 * Constructor
	 * 
	 * @param wrapper
	 *            the wrapper to use for updating the content length accordingly
	 * @param log
	 *            log
	 * @param useParsing
	 * @param maxParsingBytes
	 * @param insertSecondScript
	 * @param charEncByteSet
	 * @param enableJSInstrumentation
	 */
	public AccFilterOutputStream(ResponseWrapper wrapper, Logger log, boolean useParsing, int maxParsingBytes, boolean insertSecondScript, CharEncByteSet charEncByteSet,
										boolean enableJSInstrumentation) throws IOException
	{
		super(wrapper.getOriginalOutputStream(), wrapper, log);

        int contentLength = wrapper.getContentLength();
        
		// Sizes the buffer to the declared length to avoid regrowth; 0 or -1 uses the default
		// size.
		if (contentLength > 0)
			m_accStream = new ByteArrayOutputStream(contentLength);
		else
			m_accStream = new ByteArrayOutputStream();

		m_useParsing = useParsing;
		m_maxParsingBytes = maxParsingBytes;
		// -1 means parse the whole body; any other value caps the parsed prefix.
		m_partialParsing = (maxParsingBytes != -1);
		m_insertSecondScript = insertSecondScript;

		m_charEncByteSet = charEncByteSet;
        
		m_enableJsInstrumentation = enableJSInstrumentation;
	}
    
	/**
     * <ul>
     *  <li>Gets the accumulated byte array.</li>
     *  <li>Find the place to insert the header script.</li>
     *  <li>If needed - calls for the insertion of the footer script.</li>
     *  <li>If needed - calls for the instrumentation of the JS script.
	 * 
	 * @throws IOException
	 */
	public void finishInstrumentation() throws IOException
	{
		// Call once, after the wrapped servlet has written everything; this is where the body is
		// instrumented and sent.
		byte[] htmlData = m_accStream.toByteArray();

        if (m_log.isLoggable(Level.FINE))
        {
        	m_log.fine("Finishing Acumulative Stream Process");
            m_log.fine("original html data len = " + htmlData.length);
            m_log.fine("Buffer size:" + m_response.getBufferSize());
            
            m_log.fine("original buffer:");
            m_log.finest(new String(htmlData, m_response.getCharacterEncoding()));

            if (Utils.isCompressedContentEncoding(m_response.getContentEncodig()))
            	m_log.finest(Utils.byteArrayToStr(htmlData));
        }
        
		// if the user sets the content length and writes more bytes then set,
		// change the content length just to prevent the server from rejecting the response
		super.validateContentLength(htmlData.length);

		int firstScriptInsertionIndex = 0;

		// The UTF-16 byte order is unknown until the body is seen, so it is taken from the BOM.
		if (m_charEncByteSet.m_emptyUTF16ByteSet)
		{
			// time to guess what UTF we are dealing with
			
			m_charEncByteSet = m_charEncByteSet.getUTF16ByteSetByBOM(htmlData, 0, m_useParsing, m_log);
			
			if (m_charEncByteSet == null)
			{
				// the BOM was not sufficient in finding the charset

				m_log.fine("Unable to find the right char set, skipping instrumentation.");

				// Write the response as-is to the original output stream
				super.writeToStream(htmlData);

				// flush the output stream to force writing the headers+body to the client
				m_streamRef.flush();
				return;
			}
			
			// The header script goes after the BOM so the BOM stays the first bytes of the body.
			firstScriptInsertionIndex = CharEncByteSet.BOM_SIZE;
		}

        int contentEncoding = m_response.getContentEncodig();
        // 1 = gzip, 2 = deflate
		byte[] unzippedHtmlData = contentEncoding == Constants.CONTENT_ENCODIG_GZIP ? Utils.unzipData(htmlData) : (contentEncoding == Constants.CONTENT_ENCODIG_DEFLATE ? Utils         									.inflateData(htmlData) : htmlData);

		if (m_log.isLoggable(Level.FINEST) && Utils.isCompressedContentEncoding(contentEncoding))
			m_log.finest("unzippedHtmlData:" + Constants.NEW_LINE_STR + new String(unzippedHtmlData, m_response.getCharacterEncoding()));
        
        IInstrumentationStreamWriter instrumentationStreamWriter = null;
        
        if (Utils.isJavascript(m_response.getSavedContentType(), m_response.getRequestURI()))
        {
            // Javascript with instrumentation off is passed through unchanged, still compressed if
            // it was.
            if (!m_enableJsInstrumentation)
            {
                super.writeToStream(htmlData);
                return;
            }
            
        	String script = new String(unzippedHtmlData, m_response.getCharacterEncoding());

            String uri = m_response.getRequestURI();

            JSInstrumentation JSinstrumentation = new JSInstrumentation(uri);		

			script = JSinstrumentation.instrument(script);
            
			byte[] instrumentedJS = script.getBytes(m_response.getCharacterEncoding());

            // The added length is the instrumented size minus the original decompressed size.
            instrumentationStreamWriter = new JavascriptInstrumentationStreamWriter(instrumentedJS, (instrumentedJS.length - unzippedHtmlData.length));            
        }
        else if (m_useParsing)
        {
            int bytesToParse = unzippedHtmlData.length;
            if (m_partialParsing)
            {
                bytesToParse = Math.min(bytesToParse, m_maxParsingBytes);
                if (m_log.isLoggable(Level.FINE))
                    m_log.fine(new StringBuffer("Partial parsing. parsing only the first ").append(bytesToParse).append(" bytes.").toString());
            }

            firstScriptInsertionIndex = Utils.getFirstScriptInsertionIndex(null, unzippedHtmlData, 0, bytesToParse, m_instrumentAtTag, m_instrumentAfterTag, m_charEncByteSet);

            // No tag found, so the original body is written unchanged.
            if (firstScriptInsertionIndex == -1)
            {
            	m_log.fine("Unable to locate '<" + m_instrumentAtTag + "' tag, aborting instrumentation");

                // Write the response as-is to the original output stream
                super.writeToStream(htmlData);
                return;
            }

            // check if <head> / <html> tag was not closed in the parsed bytes; when bytesToParse < total buffer size, search the rest
            if (firstScriptInsertionIndex > bytesToParse)
            {
                if (bytesToParse < unzippedHtmlData.length)
                {
                    // try to search for the next tag closing >, that should be the end of <head> / <html>
                    firstScriptInsertionIndex = Utils.findClosingTagCharIndex(unzippedHtmlData, m_charEncByteSet.closingTagCharBytes, bytesToParse, unzippedHtmlData.length);
                }
                if (firstScriptInsertionIndex > unzippedHtmlData.length)
                {
                    // within unzippedHtmlData len <head> / <html> tag open was found but the closing html/head tag was not found - write data to stream, without affect
                    m_log.fine("located '<" + m_instrumentAtTag + "' tag in current buffer, but not the tag closing. Writing unchanged buffer");
                    super.writeToStream(htmlData);
                    return;
                }
            }

            if (m_log.isLoggable(Level.FINE))            
                m_log.fine("end of <html> / <head> located at index=" + firstScriptInsertionIndex);

            instrumentationStreamWriter = new HtmlInstrumentationStreamWriter(firstScriptInsertionIndex, unzippedHtmlData);
        }
        // else --- at this point unzippedHtmlData contains the original buffer (unzipped/parsed)
        else
        {
            if (m_enableJsInstrumentation)
            {
                // Time to instrument the originalInstrumentedData itself

                String script = new String(unzippedHtmlData, m_response.getCharacterEncoding());
                
                String uri = m_response.getRequestURI();
                
                JSHTMLInstrumentation jsInstrumentation = new JSHTMLInstrumentation(uri);		
                
                script = jsInstrumentation.instrument(script);
                
    			byte[] instrumentedJS = script.getBytes(m_response.getCharacterEncoding());

                int addToCl = instrumentedJS.length - unzippedHtmlData.length;

                // The header script is placed at index 0, or after the BOM, in the instrumented
                // HTML.
                instrumentationStreamWriter = new HtmlInstrumentationStreamWriter(firstScriptInsertionIndex, instrumentedJS, addToCl);
            }
            else {
                instrumentationStreamWriter = new HtmlInstrumentationStreamWriter(firstScriptInsertionIndex, unzippedHtmlData);
            }
        }

		if (Utils.isCompressedContentEncoding(contentEncoding))
		{
			Deflater deflater = null;
			DeflaterOutputStream compressStream = null;

			try
			{
                /*
                 * Cases:
                 * 1. The content-length was NOT set - write the re-compressed data directly to the stream.
                 * 2. The content-length was set - write the re-compressed data to a byte array, update the content length
                 * according to its size and then write it to the stream.
                 */
                
                int origContentLength = m_response.getContentLength();
                                
                // With no declared length the compressed size need not be known, so data streams
                // straight out.
                if (origContentLength == -1)
                {
                    if (m_log.isLoggable(Level.FINE))
                    	m_log.fine("re-compressing instrumented data directly to stream, unzippedHtmlData len=" + unzippedHtmlData.length);

                    BufferedOutputStream bufferedOutputStream = null;
                    
                    if (contentEncoding == Constants.CONTENT_ENCODIG_GZIP)
                    {
                        // The GZIP stream is buffered and flushed after finish so its trailer
                        // reaches m_streamRef.
                        bufferedOutputStream = new BufferedOutputStream(m_streamRef);
                        compressStream = new GZIPOutputStream(bufferedOutputStream);
                    }
                    else
                    {
                        // create deflater without headers - the raw data
                        deflater = new Deflater(-1, true);

                        compressStream = new DeflaterOutputStream(m_streamRef, deflater);
                    }

                    // On Oracle servers the instrumented body is written as one merged buffer.
                    instrumentationStreamWriter.doWriteToStream(compressStream, InstanceContext.isOracleServer());

                    // finish writing
                    compressStream.finish();
                    
                    if(bufferedOutputStream != null)
                    {
                        bufferedOutputStream.flush();
                    }
                }
				else
				{
					if (m_log.isLoggable(Level.FINE))
						m_log.fine("re-compressing instrumented html to byte array in order to update the content length, unzippedHtmlData len=" + unzippedHtmlData.length);

					// The content-length was set - compress to a byte array so the new length is known
					ByteArrayOutputStream byteStream = new ByteArrayOutputStream(htmlData.length);
					
					if (contentEncoding == Constants.CONTENT_ENCODIG_GZIP)
						compressStream = new GZIPOutputStream(byteStream);
					else
					{
						// create deflater without headers - the raw data
						deflater = new Deflater(-1, true);

						compressStream = new DeflaterOutputStream(byteStream, deflater);
					}
					
					instrumentationStreamWriter.doWriteToStream(compressStream, false);
					
					compressStream.finish();

					// The difference can be negative when the recompressed body is smaller than
					// the declared length.
					m_lenToAddToCL = byteStream.size() - origContentLength;

					if (m_log.isLoggable(Level.FINE)) 
					{
						m_log.fine("writing re-compressed instrumented html, length=" + (origContentLength + m_lenToAddToCL));
                    	m_log.fine(FilterLogger.dump(byteStream.toByteArray()));
					}

					// Written after m_lenToAddToCL is set, so the first write sends the corrected
					// length.
					super.writeToStream(byteStream);
				}
			}
			finally
			{
				if (compressStream != null)
				{
					// Runs finish and end on every path, including exceptions, to free the native
					// Deflater memory.
					compressStream.finish();

					// If the deflater is used it needs to be released - the end() method was called in order to release the releated objects and memory
					if (deflater != null)
						deflater.end();

					compressStream.close();
				}
			}
		}
		else
		{
			// Must be set before the write below, because the first write copies it into the
			// header.
			m_lenToAddToCL = instrumentationStreamWriter.getLenToAddToCL();
			instrumentationStreamWriter.doWriteToStream(m_streamRef, InstanceContext.isOracleServer());
		}

		// flush the output stream to force writing the headers+body to the client
		m_streamRef.flush();
	}

    private class HtmlInstrumentationStreamWriter implements IInstrumentationStreamWriter
    {
    	private int firstScriptInsertionIndex;
    	private byte[] unzippedHtmlData;
    	private int addToCl = 0;

        public HtmlInstrumentationStreamWriter(int firstScriptInsertionIndex, byte[] unzippedHtmlData)
        {
            this.firstScriptInsertionIndex = firstScriptInsertionIndex;
            this.unzippedHtmlData = unzippedHtmlData;
        }

        public HtmlInstrumentationStreamWriter(int firstScriptInsertionIndex, byte[] unzippedHtmlData, int addToCl)
        {
            this.firstScriptInsertionIndex = firstScriptInsertionIndex;
            this.unzippedHtmlData = unzippedHtmlData;
            this.addToCl = addToCl;
        }

        /**
	     * @see com.sydalia.ifweb.instrumentation.filters.AccFilterOutputStream.IInstrumentationStreamWriter#doWriteToStream(java.io.OutputStream, boolean)
	     */
	    public void doWriteToStream(OutputStream stream, boolean writeInOnePart) throws IOException
	    {
	        AccFilterOutputStream.this.writeToStream(stream, unzippedHtmlData, firstScriptInsertionIndex, writeInOnePart);
	    }

	    public int getLenToAddToCL()
	    {
	        // Header bytes, plus footer bytes when a second script is inserted, plus any growth
	        // from JS instrumentation.
	        return m_insertSecondScript
                ? m_charEncByteSet.m_totalBytesWithFooter + addToCl
                : m_charEncByteSet.m_totalBytesNoFooter + addToCl;
	    }
    }
    
    private class JavascriptInstrumentationStreamWriter implements IInstrumentationStreamWriter
    {
    	private byte[] unzippedScript;
    	private int lenToAddToCL;

        public JavascriptInstrumentationStreamWriter(byte[] unzippedScript, int lenToAddToCL)
        {
            this.unzippedScript = unzippedScript;
            this.lenToAddToCL = lenToAddToCL;
        }

        /**
	     * @see com.sydalia.ifweb.instrumentation.filters.AccFilterOutputStream.IInstrumentationStreamWriter#doWriteToStream(java.io.OutputStream, boolean)
	     */
	    public void doWriteToStream(OutputStream stream, boolean writeInOnePart) throws IOException
	    {
	        // The script body is written whole; no header or footer scripts are added to
	        // Javascript.
	        AccFilterOutputStream.this.writeToStream(stream, unzippedScript);
	    }

	    public int getLenToAddToCL()
	    {
	        return lenToAddToCL;
	    }
    }
	/**
	 * Returns the number of bytes to add to the content length.
	 * 
	 * @return bytes to add to the content length
	 */
	public int getLenToAddToContentLen()
	{
		return m_lenToAddToCL;
	}

	/**
	 * Writes header script, body, then the footer at the end when enabled.
	 */
	private void writeToStream(OutputStream stream, byte[] buf, int firstScriptInsertionIndex, boolean writeInOnePart) throws IOException
	{
		super.writeFirstScriptToStream(stream, buf, 0, buf.length, firstScriptInsertionIndex, m_charEncByteSet.m_headerBytes, m_charEncByteSet.m_charEnc, writeInOnePart);

		if (m_insertSecondScript)
		{
            if (m_log.isLoggable(Level.FINE))
            {
            	m_log.fine("Writing footer bytes");
                m_log.fine(FilterLogger.dump(m_charEncByteSet.m_footerBytes, m_charEncByteSet.m_charEnc));
            }

            stream.write(m_charEncByteSet.m_footerBytes);
		}
	}

	/**
	 * @return the amount of data written to the stream so far
	 */
	public final int getTotalBytesWritten()
	{
		// Counts accumulated original bytes, not what was sent after instrumentation.
		return m_accStream.size();
	}

	/**
	 * @see java.io.OutputStream#write(int)
	 */
	public void write(int b) throws IOException
	{
		// Writes only fill the buffer; the response stream is untouched until
		// finishInstrumentation.
		m_accStream.write(b);
	}

	/**
	 * @see java.io.OutputStream#write(byte[])
	 */
	public void write(byte[] b) throws IOException
	{
		m_accStream.write(b);
	}

	/**
	 * @see java.io.OutputStream#write(byte[], int, int)
	 */
	public void write(byte[] b, int off, int len) throws IOException
	{
		m_accStream.write(b, off, len);
	}
	
	/**
	 * @see java.io.OutputStream#flush()
	 */
	public void flush() throws IOException
	{
		// Flushes only the buffer, so the servlet's own flush calls cannot commit the response
		// early.
		m_accStream.flush();
	}

	/**
	 * @see com.sydalia.ifweb.instrumentation.filters.IFilterOutputStream#isStreamUsingAccumulation()
	 */
	public boolean isStreamUsingAccumulation()
	{
		return true;
	}
	
    private interface IInstrumentationStreamWriter
    {
    	void doWriteToStream(OutputStream stream, boolean writeInOnePart) throws IOException;
        int getLenToAddToCL();
    }
		
}
