package com.sydalia.ifweb.instrumentation.filters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.PatternSyntaxException;

/**
 * A filter output stream - responsible of instrumenting the data written to it
 *
 */
public class OnTheFlyInstFilterOutputStream extends AFilterOutputStream implements IFilterOutputStream {
	/**
	 * Reused by write(int) so a single byte goes through the same path as a buffer write, with no
	 * new array per call; this makes write(int) not reentrant.
	 */
	private final byte[] 					m_singleByteArr = new byte[1];
	// keeps the previously parsed bytes in case we need to merge bytes between 2 actual writes
	private       FinalBytesDepot           m_finalBytes = null;
	//Used for more than one "write" to manage the UTF16-BOM
	private       BytesDepot		        m_UTF16BomBytesDepot = null;
	// the first script can be written only one time
	private       boolean                   m_firstScriptWritten = false;
	// the charenc byte set to use for instrumentation
	private CharEncByteSet   m_charEncByteSet;
	// byte array to contain the padding to the HTTP if the html tag is not found
	private	      byte[]					zeroPadBytes = null;
	// len added to Content-Len of the response headers
	private 	  int              	 		m_lenAddedToCL = 0;

	// accumulate html unchanged while waiting for the tag
	private       ByteArrayOutputStream     m_accStream = new ByteArrayOutputStream();
	// true for enabling accumulation (depended on request settings)
	private final boolean                   m_accumulateOnParsing;
	/**
	 * Compared case-insensitively in flush(): "true" always ignores flush while accumulating,
	 * "default" honors it only if custom text is in the accumulated bytes, and any other value
	 * honors it.
	 */
	private final String                    m_accumulateOnParsingIgnoreFlush;
	/**
	 * Split on m_customTextToHonorFlushDelimiter as a regular expression, so an invalid delimiter
	 * makes the search log a warning and report no match.
	 */
	private       String                    m_customTextToHonorFlushIfFound = "<script,<SCRIPT,<Script";
	private       String                    m_customTextToHonorFlushDelimiter = ",";
	// true when needed to skip instrumentation of the opened stream
	private       boolean                   m_dontInstrument = false;
	// true if the second script (footer) is inserted
	private final boolean 		            m_insertSecondScript;
	// true enabling on the fly parsing (depended on request settings)
	private final boolean                   m_useParsing;
	// true if partial parsing is used (only first m_maxParsingBytes bytes are parsed)
	private final boolean                   m_partialParsing;
	// partial parsing size (only first m_maxParsingBytes bytes are parsed)
	private final int                       m_maxParsingBytes;
	// only valid at partial parsing - finding the beginning of the tag first, and the closing tag after
	private 	  boolean 					m_findOnlyTagClosing = false;
	
    /**
     * A maxParsingBytes of -1 turns partial parsing off; any other value limits tag search to the
     * first maxParsingBytes bytes of the whole response.
     */
    public OnTheFlyInstFilterOutputStream( ResponseWrapper resp, Logger log, boolean useParsing, int maxParsingBytes,
    									   boolean accumulateOnParsing, String accumulateOnParsingIgnoreFlush, boolean insertSecondScript, CharEncByteSet charEncByteSet )
																															throws IOException
    {
        	super( resp.getOriginalOutputStream(), resp, log );
        	m_charEncByteSet = charEncByteSet;
        	m_insertSecondScript = insertSecondScript;
        	m_useParsing = useParsing;
        	m_maxParsingBytes = maxParsingBytes;
        	m_accumulateOnParsing = accumulateOnParsing;
        	m_accumulateOnParsingIgnoreFlush = accumulateOnParsingIgnoreFlush;
        	m_partialParsing = (m_maxParsingBytes != -1);

    }
     
	/**
	 * the control function for when needing to instrument for the first script
	 */
	private boolean instrumentForFirstScript( byte[] buf, int off, int len ) throws IOException {
		// Only one first-script insertion per stream; once written, later buffers pass through
		// unchanged.
		if ( m_firstScriptWritten ) {
			return false;
		}

		if ( m_charEncByteSet == null ) {
			m_log.fine( "could not find the correct char set to use - skipping buffer processing" );
			return false;
		}

		if ( m_dontInstrument ) {
			m_log.fine( "file was already marked as not for instrumentation, writing unchanged buffer." );
			return false;
		}

		int	firstScriptInsertionIndex = off;
		
		// Without a BOM the UTF16 byte set cannot encode the script, so insertion waits until
		// BOM_SIZE bytes are seen, possibly over several writes.
		if ( m_charEncByteSet.m_emptyUTF16ByteSet ) {
			// Kept so padding can still be written in instrumentForSecondScript if the BOM lookup
			// below returns null and clears m_charEncByteSet.
			zeroPadBytes = m_charEncByteSet.getPaddingBytes( m_insertSecondScript );
			// special handling for UTF16 charset, without the BOM the insertion is impossible
			if ( m_UTF16BomBytesDepot == null && len >= CharEncByteSet.BOM_SIZE ){ 
				//find UTF16/UTF8 BOM in the bytes (if found, changes UTF16ByteSet to the found BOM
				m_charEncByteSet = m_charEncByteSet.getUTF16ByteSetByBOM(buf, off, m_useParsing, m_log);
				if ( m_charEncByteSet == null ) {
					return false;
				}
				
				// The script goes after the BOM so the BOM stays the first bytes of the body.
				firstScriptInsertionIndex += CharEncByteSet.BOM_SIZE;
				
			} else  { 
				
				if ( m_UTF16BomBytesDepot == null) {
					m_UTF16BomBytesDepot = new BytesDepot( CharEncByteSet.BOM_SIZE );
				}
				
				// Collects bytes across writes until BOM_SIZE are held; short writes return false
				// and are written or accumulated unchanged by the caller.
				m_UTF16BomBytesDepot.addByte(buf, off, len);
				
				if ( !m_UTF16BomBytesDepot.isFull() ) {
					if ( m_log.isLoggable( Level.FINE ) ) {
						m_log.fine( "Unable to find all BOM bytes - delaying decesion to next buffer." );
					}
					return false;
				} else {
					//find UTF16/UTF8 BOM in the bytes (if found, changes UTF16ByteSet to the found BOM
					m_charEncByteSet = m_charEncByteSet.getUTF16ByteSetByBOM( m_UTF16BomBytesDepot.getBytes(), 0, m_useParsing, m_log);
					if ( m_charEncByteSet == null ) {
						return false;
					}
					
					// Only the BOM bytes that came from this buffer are skipped; earlier ones were
					// already passed on unchanged.
					firstScriptInsertionIndex += m_UTF16BomBytesDepot.getNumOfBytesTakenFromLastAdd();
					m_UTF16BomBytesDepot = null;
				}
			}
		}
			
		
		if ( m_useParsing ) { // parsing is requested - find the first script tag location
								
			// Past the parsing limit no tag can be found, so the search is skipped for the rest of
			// the stream.
			if ( m_partialParsing && m_totalBytesWritten >= m_maxParsingBytes ) { // partial parsing and the max size has passed - don't try to find the tag
				return false;
			}
			
			// get the previously parsed Bytes
			byte[] lastBytes = (m_finalBytes == null)? null : m_finalBytes.getBytes();
			// partial parsing - use the first m_maxParsingBytes bytes, or use the whole buffer if the buffer contains less than that
			int bytesLeftToParse = m_partialParsing ? Math.min( m_maxParsingBytes - m_totalBytesWritten, len) : len; 
			
			if ( !m_findOnlyTagClosing && bytesLeftToParse < len  && m_log.isLoggable( Level.FINE ) ){
				m_log.fine(  new StringBuffer("Partial parsing ("  ).append(m_maxParsingBytes).append(" bytes). parsing only the first ").append(bytesLeftToParse).append(" bytes of the buffer."  ).toString() );
			}
			
			// fast-check - makes sure the current buffer is really an HTML (only on the first parsed buffer)
			if ( lastBytes == null && !Utils.isHtmlFastCheck( buf, bytesLeftToParse, m_charEncByteSet.m_charEnc, m_log, m_response.getRequestURI() ) ) {
				firstScriptInsertionIndex = -1;
				m_dontInstrument = true;
				m_log.fine( "Buffer is not an HTML, will not instrument this file." );
				
			} else if ( m_findOnlyTagClosing ) { 
				firstScriptInsertionIndex = Utils.findClosingTagCharIndex(  buf, m_charEncByteSet.closingTagCharBytes, off, off + len);
				// Returns an index past off + len when the closing character is not in this
				// buffer.
				if ( firstScriptInsertionIndex > off + len ) { // not found the closing tag
					m_log.fine( "the tag closing (>) was not in current buffer, Writing unchanged buffer" );
					if ( m_finalBytes == null ) {
						m_finalBytes = new FinalBytesDepot();
					}
					m_finalBytes.addByte( buf, off, len );
					return false;														
				}
			} else { // try finding the beginning of the tag and the closing as well, may be in the same buffer
				firstScriptInsertionIndex = Utils.getFirstScriptInsertionIndex( lastBytes, buf, off, bytesLeftToParse, m_instrumentAtTag, m_instrumentAfterTag, m_charEncByteSet );
			}
					
			// A result below -1 from the tag search means the tag starts in one buffer and
			// continues in the next; this is only handled when inserting after the tag.
			if ( !m_instrumentAfterTag && firstScriptInsertionIndex < -1 )  {
				// the tag is splitted between buffers - impossible to perform the instrumentation even if parsing succeeds
				if ( m_log.isLoggable( Level.FINE ) ) {
					m_log.fine( "The tag '<" + m_instrumentAtTag + "' is splitted between buffers. will not instrument this file." );
				}
				firstScriptInsertionIndex = -1;
				// flush accumulation (if any)
				if ( m_accStream.size() > 0 ) {
					// Passing false marks the stream as not instrumentable, since the accumulated
					// bytes go out unchanged.
					writeAccumulatedBytesToStream( false );	
				}
				return false;
			}
			
			if ( firstScriptInsertionIndex == -1 ) {
				m_log.fine( "Unable to locate '<" + m_instrumentAtTag + "' tag in current buffer, writing unchanged buffer" );  // Buffer doesn't contain the specified tag
				
				// Once the parsed bytes reach the limit with no tag, the stream stops trying, and
				// later writes are not accumulated.
				if ( m_partialParsing && bytesLeftToParse + m_totalBytesWritten >= m_maxParsingBytes ) {
					m_dontInstrument = true;
					if ( m_log.isLoggable( Level.FINE ) ) {
						m_log.fine( new StringBuffer("Partial parsing ("  ).append(m_maxParsingBytes).append(" bytes). Passed the max parsing bytes value, will not instrument this file." ).toString() );
					} 
				}
				if ( m_finalBytes == null ) {
					m_finalBytes = new FinalBytesDepot();
				}
				// Earlier bytes are kept so a tag split across writes can still be matched on the
				// next buffer.
				m_finalBytes.addByte( buf, off, len );
				return false;
			}
				
			// Tag found. if the closing is beyond the parsed part - the next write will look for the closing only (m_findOnlyTagClosing)
			if ( !m_findOnlyTagClosing && firstScriptInsertionIndex - off > bytesLeftToParse )  {
				m_findOnlyTagClosing = true;
				
				// if the closing is in the same buffer, proceed
				if ( bytesLeftToParse >= len || 
					(firstScriptInsertionIndex = Utils.findClosingTagCharIndex( buf, m_charEncByteSet.closingTagCharBytes, off + bytesLeftToParse, off + len )) > off + len ) {
					// closing tag is not in the same array 
					m_log.fine(  "located '<" + m_instrumentAtTag + "' tag in current buffer, but not the closing tag. Writing unchanged buffer" );							
					if ( m_finalBytes == null ) {
						m_finalBytes = new FinalBytesDepot();
					}
					m_finalBytes.addByte( buf, off, len );
					return false;
				} 
			}
			
			// Cleared here because the held bytes are only needed to match a tag split across
			// writes.
			m_finalBytes = null; // tag found - the previously parsed bytes are no longer needed
			
			if ( m_log.isLoggable( Level.FINE ) ) {
				m_log.fine((m_instrumentAfterTag?"End":"Beginning") + " of tag '" + m_instrumentAtTag + "' located at index=" + firstScriptInsertionIndex + ", off=" + off + ", len=" + len);
			}
			
		} // end of 'useParsing = true' section
		
		// flush accumulation (if any)
		if ( m_accStream.size() > 0 ) {  
			// Accumulated bytes come before this buffer in the response, so they must be written
			// before the script and this buffer.
			writeAccumulatedBytesToStream( true );	
		}

		// Set before the write so a failing write does not lead to a second insertion.
		m_firstScriptWritten = true; // don't try to instrument for the first script again
		
		m_totalBytesWritten += super.writeFirstScriptToStream( buf, off, len, firstScriptInsertionIndex, m_charEncByteSet.m_headerBytes, 
											  				   m_charEncByteSet.m_charEnc, InstanceContext.isOracleServer() );
		return true;
	}
	
	/**
	 * @return the len to add to Content-Len
	 */
	@Override
	public int getLenToAddToContentLen() {
		if ( m_charEncByteSet == null ) {
			return 0;
		}
		
		// Accumulating streams may give up on instrumentation; then nothing is added, so the
		// Content-Length header stays unchanged.
		if ( m_dontInstrument && m_accumulateOnParsing ) {
			return 0;
		}
		
		// Stored so instrumentForSecondScript can pad the response when no script was written.
		// Example: 120 added bytes and Content-Length 1120 mean padding is written once 1000
		// original bytes have gone out.
		m_lenAddedToCL = m_insertSecondScript? m_charEncByteSet.m_totalBytesWithFooter : m_charEncByteSet.m_totalBytesNoFooter;
		
		return m_lenAddedToCL;
	}
			
	/**
	 * the control function for the second script - on the last write, writes the padding or the footer.
	 */
	private void instrumentForSecondScript() throws IOException {
		// no first script on the stream - pad the response up to the Content-Len (if needed)
		if ( ! m_firstScriptWritten )
		{
			// Padding is written only on the last write, found by the byte count reaching the
			// original length, so the body matches the raised Content-Length.
			if ( m_lenAddedToCL != 0 && m_response.getContentLength() - m_lenAddedToCL == m_totalBytesWritten ) 
			{
				byte[] padBytes = (m_charEncByteSet == null? zeroPadBytes : m_charEncByteSet.getPaddingBytes(m_insertSecondScript));
				
				if ( padBytes != null ) {
					if ( m_log.isLoggable( Level.FINE ) ) {
						m_log.fine("html / header tag / char encoding not found & this is the last write - adding " + m_lenAddedToCL + " padding bytes to response:" );
						if ( m_charEncByteSet == null ) {
							m_log.fine( FilterLogger.dump( padBytes ) );
						} else {
							m_log.fine( FilterLogger.dump( padBytes, m_charEncByteSet.m_charEnc ));
							m_log.finest( Utils.byteArrayToStr(padBytes) );							
						}
					}
					m_streamRef.write( padBytes );						
				}
			}			
		}		
		else if ( m_insertSecondScript && m_charEncByteSet != null && !m_charEncByteSet.m_emptyUTF16ByteSet ) {
			// Use the instrument footer to write the second tag (in the given charset)
			if ( m_response.getContentLength() ==  m_totalBytesWritten + m_charEncByteSet.m_footerBytes.length )
			{ 
				if ( m_log.isLoggable( Level.FINE ) ) {
					m_log.fine( "Last write - writing footer" );
					m_log.fine( FilterLogger.dump( m_charEncByteSet.m_footerBytes, m_charEncByteSet.m_charEnc ) );
				}
				m_streamRef.write( m_charEncByteSet.m_footerBytes );				
			}
		}
	}
	
	// Inherited from OutputStream
	@Override
	public void write(int b) throws IOException 
	{ 						
		if ( m_log.isLoggable( Level.FINE ) ) { 
			m_log.fine("write int: " + b ); 
		} 
			
		// Goes through write(byte[],int,int) so single bytes are counted, accumulated and parsed
		// like buffers.
		m_singleByteArr[0] = (byte) b;
		write( m_singleByteArr, 0, 1 );
	}

	@Override
	public void write(byte[] b) throws IOException {
		write( b, 0, b.length );
	}

	/**
	 * the real implementation of the 'write'
	 */
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		if ( m_log.isLoggable( Level.FINE ) ) {
			m_log.fine( FilterLogger.dumpWithHeader( b, off, len, m_charEncByteSet != null ? m_charEncByteSet.m_charEnc : m_response.getCharacterEncoding() ) );
		}				

		// try instrumenting for the first script - if succeeded skip accumulation/unchanged writing actions
		if ( !instrumentForFirstScript( b, off, len ) ) {
			
			// Bytes are held back while the tag is still being looked for, so a flush cannot send
			// them before the script is inserted.
			if (shouldAccumulateBytes( len )) { // add to accumulated (unchanged) bytes
				m_accStream.write( b, off, len );
				
				if ( m_log.isLoggable( Level.FINE ) ) {
					m_log.fine("Accumulated buffer. len=" + len );
				}
						
			} else {
				
				if ( m_accStream.size() > 0 ) { // write accumulation (unchanged) if any accumulation is done
					// Passing true keeps the stream instrumentable, so a later write can still
					// insert the script.
					writeAccumulatedBytesToStream( true );
					m_log.fine("Written the accumulated unchanged buffer.");
				}
							
				super.writeToStream(b, off, len); // write the unchanged buffer
				m_log.fine("Written the original unchanged buffer.");				
			}

			// Counted here for both paths; a successful first-script write updates the count
			// inside instrumentForFirstScript.
			m_totalBytesWritten += len;
		}
		
		// try instrumenting for the second script - if needed
		instrumentForSecondScript();
	}
	
	/**
	 * 	@return true if the buffer should be accumulated
	 */
	private boolean shouldAccumulateBytes(int len) {
		// Accumulation stops once this buffer would reach the partial-parsing limit, because no
		// insertion can happen after it.
		return 	( 	!m_dontInstrument && 
				!m_firstScriptWritten && 
				m_useParsing && m_accumulateOnParsing && 
				( !m_partialParsing || m_totalBytesWritten + len < m_maxParsingBytes ) );
	}

	/**
	 * finish the instrumentation - write accumulated (if any) as unchanged 
	 */
	@Override
	public void finishInstrumentation() throws IOException {
		if ( m_accStream.size() > 0 ) {  
			writeAccumulatedBytesToStream( false );	
			m_log.fine("Written the accumulated unchanged buffer.");				
		}
	
		// Content-Length -1 means no length was set, so the footer is appended as the last chunk
		// instead of on a matched last write.
		if ( m_response.getContentLength() == -1 && m_insertSecondScript && m_firstScriptWritten ) {
			
			// append the footer to the HTML and end the response
			if ( m_log.isLoggable( Level.FINE ) ) {
				m_log.fine( "Chain Ended - Adding footer bytes as last chunk" );
				m_log.fine( FilterLogger.dump( m_charEncByteSet.m_footerBytes, m_charEncByteSet.m_charEnc ));
			} 
				
			try
			{	
				// Errors are logged only at FINE and swallowed, since the response may already be
				// closed.
				m_streamRef.write( m_charEncByteSet.m_footerBytes ); // may fail if the connection is closed and the LAST write is reached
			} catch ( IOException ex )
			{
				// Avoid noise in the log
				if ( m_log.isLoggable( Level.FINE ) ) {
					m_log.log(Level.FINE, "Warning - Unable to write last chunk: ", ex );
				}
			}
		}
		
	}
	
	/**
	 * write accumulated bytes to stream; when not instrumenting, don't try to instrument again
	 */
	private void writeAccumulatedBytesToStream( boolean instrumenting ) throws IOException {
		// no longer instrumentable
		if ( !instrumenting )
		{
			m_dontInstrument = true;
		}

		// Accumulated bytes are written once and then cleared, so they never go out twice.
		super.writeToStream( m_accStream.toByteArray() );
		
		m_accStream.reset();
	}

	@Override
	public boolean isStreamUsingAccumulation() {
		return (m_accumulateOnParsing && (m_accStream.size() > 0 || shouldAccumulateBytes( 0 )));
	}

	@Override
	public void flush() throws IOException {
		// while accumulating, the flush may be ignored according to accumulate-on-parsing-ignore-flush.
		// when it is honored, the accumulated bytes are written unchanged and the file will not be instrumented.
		if ( isStreamUsingAccumulation() ) {
			
			// m_accStream.flush() does nothing on a ByteArrayOutputStream; the bytes stay held and
			// the flush is dropped.
			if ( "true".equalsIgnoreCase(m_accumulateOnParsingIgnoreFlush) ) {
	    		m_accStream.flush();
	    		
	    	} else { // "false" or "default" or in-correct value
	    		if ( m_accStream.size() > 0 ) {
	    			
	    			boolean defaultMode = "default".equalsIgnoreCase(m_accumulateOnParsingIgnoreFlush);
	    			// Honoring the flush writes held bytes unchanged and ends instrumentation for
	    			// this stream.
	    			if ( !defaultMode || accStreamContainsCustomText()) {
		    			writeAccumulatedBytesToStream( false );
		    			
		    			if ( m_log.isLoggable( Level.FINE ) ) {
		    				
		    				StringBuffer stringBuffer = new StringBuffer();
		    				stringBuffer.append("Application called flush, accumulate-on-parsing-ignore-flush=").append(m_accumulateOnParsingIgnoreFlush);
		    				if ( defaultMode ) {
		    					stringBuffer.append(" and custom text found in the accumulated buffer");	
		    				}
		    				stringBuffer.append(". Written the accumulated unchanged buffer and will not instrument.");
		    				m_log.fine( stringBuffer.toString() );
		    			}
		    			
		    			super.flush();		    			
	    			} else {
	    				if ( m_log.isLoggable( Level.FINE ) ) {
	    					m_log.fine("Application called flush, accumulate-on-parsing-ignore-flush=default but custom text wasn't found in the accumulated buffer. ignoring flush."  );
	    				}
			    		m_accStream.flush();
	    			}
	    		}
	    	}	
			
		} else {
			super.flush();
		}
	}
	
	private boolean accStreamContainsCustomText() {	
		
		if ( m_customTextToHonorFlushIfFound != null && m_customTextToHonorFlushIfFound.length() > 0 ) {
			byte[] buf  = m_accStream.toByteArray();
			// Falls back to the request char set unless the accumulated bytes start with a Unicode
			// BOM.
			String charset = m_charEncByteSet != null ? m_charEncByteSet.m_charEnc : m_response.getCharacterEncoding();
			
			String unicodeCharset = Utils.getUnicodeCharsetByBOM( buf, buf.length );
			if ( unicodeCharset != null ) {
				charset = unicodeCharset;
				if ( m_log.isLoggable( Level.FINE ) ) {
					m_log.fine(new StringBuffer("found unicode BOM of ").append(unicodeCharset).append(". Using it.").toString());
				}
			}
				
			try {
				// split the texts by ",", default: "<script,<SCRIPT,<Script"
				String[] texts = m_customTextToHonorFlushIfFound.split(m_customTextToHonorFlushDelimiter);
				
				for ( int textsInd = 0; textsInd < texts.length; textsInd++ ) {
					String text = texts[textsInd];	
					
					byte[] customTextBytes = null;
					try {
						customTextBytes = charset != null ? text.getBytes(charset) : text.getBytes();
					} catch ( UnsupportedEncodingException e ) {
						if ( m_log.isLoggable( Level.FINE ) ) {
							m_log.fine("The following encoding is not supported. " + charset + " trying with default encoding.");
						}
						// Falls back to the platform default char set if the named one is
						// unsupported.
						customTextBytes = text.getBytes();
					}
	
					if ( customTextBytes != null ) {
						// Every start offset where the text still fits is checked; a text longer
						// than the buffer is never matched.
						for ( int i = 0; i < buf.length - customTextBytes.length + 1; i++ ) {					
							if ( Utils.startsWith( buf, i, buf.length, customTextBytes ) ) {
								if ( m_log.isLoggable( Level.FINE ) ) {
									m_log.fine("Custom text '" + text + "' found in the accumulated bytes.");				
								}
								return true;
							}
						}
					}
				}
			} catch ( PatternSyntaxException e ) {
				StringBuffer stringBuffer = new StringBuffer("Unable to split the string '");
				stringBuffer.append(m_customTextToHonorFlushIfFound).append("'. delimiter is not valid regular expression: '")
				.append(m_customTextToHonorFlushDelimiter).append("'");
	
				m_log.warning(stringBuffer.toString());				
			}
		}
		return false;
	}   
}
