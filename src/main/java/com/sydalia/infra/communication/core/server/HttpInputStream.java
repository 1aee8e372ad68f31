package com.sydalia.infra.communication.core.server;

import com.sydalia.infra.communication.CommunicationLogger;
import com.sydalia.infra.communication.core.CommunicationInternalConsts;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.IOException;
import java.io.InputStream;

/**
 * this class will receive an input stream.
 * it will strip out the http header and expose that header via string.
 * then it will allow its "user" to read the
 * input stream as though it did not contain the http header.
 */
public class HttpInputStream extends InputStream
{
	/**
	 * the http header content length parameter.
	 */
	private static final String HEADER_CONTENT_LEN = "content-length: ";
	
	/**
	 * the underlying input stream. we will read from this stream after
	 * we strip out the http header.
	 */
	private InputStream m_input;
	
	/**
	 * in the http header - after going to the original input stream,
	 * we are supposed to read a certain number of bytes - this data of
	 * number of bytes is stored in the header as content-length. 
	 */
	private long m_contentLength;
	
	/**
	 * the query string of the http header.
	 */
	private String m_queryString;
	
	/**
	 * the http header. this is the header itself (which will be a full string).
	 */
	private String m_httpHeader;
	
	/**
	 * when we read data from the underlying input stream, we make sure we 
	 * do not go over the number of bytes available - we detect that via
	 * the content length. so after each read we advance this pointer
	 * to indicate we read yet another number of bytes from the
	 * underlying stream.
	 */
	private long m_bytesLeft;
	
	/**
	 * the product whose logger receives the logged header.
	 */
	private String m_product;
	
	/**
	 * constructor - we use the input stream passed in - to read
	 * the whole http protocol and strip out the header, and afterward use the
	 * input stream to read only the remaining data.
	 * 
	 * @param origInput the input stream to read from. it should provide
	 * data to be read
	 * @param theProduct the product which is called us - used to log the
	 * http header to the product logger.
	 */
	public HttpInputStream(InputStream origInput, String theProduct) throws IOException
	{
		m_product = theProduct;
		
		// Order matters: the query and the content length are both parsed out of m_httpHeader,
		// which is only set here.
		myGetHeader(origInput);
		myGetQuery();
		myGetContentLen();
		
		m_input = origInput;
		// Reads are capped at the content length, so a caller never reads past the body into the
		// next request on the socket.
		m_bytesLeft = m_contentLength;
	}
	
	/**
	 * uses the http header to retrieve the content length attribute
	 */
	private void myGetContentLen()
	{
		// get all lower case string - so we dont care of the case of
		// the http header
		String lowHttpHeader = EnhancedString.lower(m_httpHeader);
		
		// see if we have a content length in the header
		int contentLenStart = lowHttpHeader.indexOf(HEADER_CONTENT_LEN);
		
		// The content-length value must end with a CRLF. Since the header always ends in \r\n\r\n,
		// the indexOf after it finds one. A value that is not a number throws
		// NumberFormatException out of the constructor.
		if (contentLenStart != -1)
		{
			// we have the content length in the header
			String contentLengthStr = lowHttpHeader.substring(
					contentLenStart + HEADER_CONTENT_LEN.length());
			
			// strip out the end of line after it.
			contentLengthStr = contentLengthStr.substring(0,contentLengthStr.indexOf("\r\n"));
			
			// now we expect a content length of a long - create it.
			m_contentLength = new Long(contentLengthStr);
		}
		else
		{
			// no header - so size is unknown - which mean the size is 0.
			m_contentLength = 0;
		}
	}
	
	/**
	 * if you have a header - called GET /a/b/c/d?aa=1&b=2 HTTP/1.0
	 * 
	 * we will store in member the parameters - which are aa=1&b=2 in this case.
	 * 
	 * it is expected to call this routine only after we read the header.
	 * 
	 * we will just get the data between th ? and the HTTP
	 */
	private void myGetQuery() 
	{
		// look for the ? in the http 
		int queryStart = m_httpHeader.indexOf('?');
		
		// Only the first '?' counts, wherever it is in the header. If no " HTTP" follows it,
		// substring(0, -1) throws. With "GET /a?x=1 HTTP/1.0" the query is "x=1".
		if (queryStart != -1)
		{
			m_queryString = m_httpHeader.substring(queryStart + 1);
			String httpEnd = " HTTP";
			
			// truncate to get only the query string.
			m_queryString = m_queryString.substring(0, m_queryString.indexOf(httpEnd));
		}
		else
		{
			m_queryString = "";
		}
	}
	
	/**
	 * get the header. we will know that we reached the end of the header
	 * via looking for \r\n\r\n - in this case. this is the end of the http request.
	 * 
	 * @param origInput the input to read from. we will read data
	 * until we reach the end of the header.
	 */
	private void myGetHeader(InputStream origInput) throws IOException
	{
		// The header is read one byte at a time, so no body bytes are pulled out of origInput and
		// they stay there for read().
		int nextPos = 0;
		// do malloc only once.
		byte[] headerBuf = new byte[CommunicationInternalConsts.MAX_HEADER_LEN];
		
		int i;
		
		// read a byte - we have a buffer about 10k - we expect the header
		// to be under this buffer size
		do
		{
			// Checked before every read, so the header may be at most 10240 bytes, terminator
			// included.
			if (nextPos >= headerBuf.length)
			{
				String errMessage = "http header is too long(" + headerBuf.length + 
					"). header so far:" + new String(headerBuf, 0, nextPos);
				
				throw new IOException(errMessage);
			}
			
			i = origInput.read();
			
			if (i == -1)
			{
				// we expected more data.
				String errHeader = "";
				
				// The error text leaves out the last byte read, so for one byte read it is empty.
				if (nextPos > 0)
				{
					// make string only if any data.
					errHeader = new String(headerBuf, 0, nextPos - 1);
				}
				
				throw new IOException("got eof before end of http header. current header was(" + 
						errHeader + ")");
			}
			
			headerBuf[nextPos++] = (byte)i;
		}
		// check if we have 2 eols together.
		// in this case we have reached the end of header.
		while (!isEndOfHeader(headerBuf, nextPos));
		
		// The request line and header are decoded as UTF-8, including the trailing \r\n\r\n.
		m_httpHeader = new String(headerBuf, 0, nextPos, "UTF-8");
        
        // With a null product, nothing is logged.
        if (m_product != null)
        {
        	CommunicationLogger logger = new CommunicationLogger(m_product);
        	logger.logFinest("the http header is:" + m_httpHeader);
        }
	}
	
	/**
	 * checks if the passed buffer is the end of a header.
	 * 
	 * @param buffer the buffer to check
	 * @param len the actual length in the buffer in which data exists, from index 0
	 * @return true if the data ends with \r\n\r\n
	 */
	private boolean isEndOfHeader(byte[] buffer, int len)
	{
		// At least four bytes are needed to hold \r\n\r\n. The bytes are checked from the end
		// backwards, so the check stays cheap when called after every byte.
		if (len < 4)
		{
			return false;
		}
		
		int index = len - 1;
		
		// last one must be a \n
		if (buffer[index] != '\n')
		{
			return false;
		}
		
		index -= 1;
		
		
		// the one before must be a \r
		if (buffer[index] != '\r')
		{
			return false;
		}
		
		index -= 1;
		
		// the one before must be a \n
		if (buffer[index] != '\n')
		{
			return false;
		}
		
		index -= 1;
		// first one must be a \r
		if (buffer[index] != '\r')
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * returns the http header. this is the whole header.
	 * includes request/head line and all parameters.
	 * 
	 * this include \r\n\r\n in the end.
	 * 
	 * @return the whole http header.
	 */
	public String getHttpHeader()
	{
		return m_httpHeader;
	}
	
	/**
	 * returns the query string of the http header.
	 * 
	 * for instance for POST /a/b/c/d?aa=1&b=2 HTTP/1.0
	 * 
	 * we will return aa=1&b=2
	 * 
	 * 
	 * @return the query string of the http header. if no query string (/a/b/c/d in the example above)
	 * then the empty string.
	 */
	public String getQueryString()
	{
		return m_queryString;
	}

	/**
	 * @return the content length - the number of bytes we should read from our stream.
	 */
	public long getContentLength()
	{
		return m_contentLength;
	}
	
	/**
	 * reads 1 byte from the underlying stream. the caller may need it to retrieve
	 * the file data or similar stuff which is configured to be read as a stream.
	 */
	@Override
	public int read() throws IOException
	{
		// A byte is counted even when the underlying stream returns -1 at early EOF.
		if (m_bytesLeft == 0)
		{
			// no data left - return eof.
			return -1;
		}
		else
		{
			// push the pointer by 1 only - the size is validated.
			m_bytesLeft -= 1;
			
			// read the next byte from the underlying stream.
			return m_input.read();
		}
	}
	
	/**
	 * reads the minimum between the received byte[] size - and what we have
	 * to read to the content length.
	 * 
	 * @return the data read into the input byte array.
	 */
	@Override
	public int read(byte[] buffer, int off, int len) throws IOException
	{
		if (m_bytesLeft == 0)
		{
			// since we are expecting our input to simulate a stream
			// of specific size that is extracted from the header.
			// we want the caller to know it.
			return -1;
		}
		
		int fill;
		
		// For example, with m_bytesLeft 100 and len 4096, fill is 100. With m_bytesLeft 10000 and
		// len 4096, fill is 4096.
		if (m_bytesLeft > len)
		{
			// only use len data - total of the buffer the caller want to fill.
			fill = len;
		}
		else
		{
			// the cast is safe - if we get here then m_bytesLeft is not
			// greater than the requested len, which is an int.
			fill = (int)m_bytesLeft;
		}
		
		// fill the buffer from our input.
		int getBytes = m_input.read(buffer, off, fill);
		
		// lower our pointer.
		m_bytesLeft -= getBytes;
		
		return getBytes;
	}
	
	/**
	 * should read the given buffer from our 'stream'.
	 * 
	 * @see #read(byte[], int, int)
	 * 
	 * @param buffer the data to fill
	 * @return the number of bytes filled.
	 */
	@Override
	public int read(byte[] buffer) throws IOException
	{
		return read(buffer, 0, buffer.length);
	}
	
	/**
	 * closes the underlying stream. the outer world cannot close us via close(),
	 * since closing this will close the socket.
	 */
	public void myClose() throws IOException
	{
		// Only myClose() releases the socket stream. close() does nothing, so wrapping readers can
		// be closed without closing the connection.
		m_httpHeader = null;
		m_queryString = null;
		m_product = null;
		m_input.close();
	}
	
	/**
	 * no one can close us.
	 */
	@Override
	public void close() throws IOException
	{}
	
	/**
	 * adds a var to the beginning of the query string of the http header.
	 * 
	 * assume the http header is 
	 * GET /path?c=1&d=2 HTTP/1.0
	 * 
	 * and the var name is "a=" and its value is "5"
	 * 
	 * we will return
	 * GET /path?a=5&c=1&d=2 HTTP/1.0
	 * 
	 * @param header the original header we want to re-write
	 * @param varName the variable name, i.e. "varName="
	 * @param varValue the var value
	 * @return the new http header
	 */
	public static String addVarToHeader(String header, String varName, String varValue)
	{
		int queryStartPosition = header.indexOf('?');
		
		String headerPrefix;
		String headerSuffix;
		
		if (queryStartPosition == -1)
		{
			// there is no query string in the header.
			// this is ok.

			headerPrefix = header;
			// no query string.
			headerSuffix = "";
		}
		else
		{
			// The split keeps the '?' in the prefix, so the new var goes directly after it.
			headerPrefix = header.substring(0, queryStartPosition + 1);
			headerSuffix = header.substring(queryStartPosition + 1);
		}
		
		// When there is no '?', the var is appended to the end of the whole header with no '?'
		// added. A '&' is always added, even when the suffix is empty.
		String result = headerPrefix + varName +
			varValue + "&" + headerSuffix;
		
		return result;
		
	}
	
	/**
	 * removes the var value param from the query string - by the name of the
	 * var
	 * 
	 * @param header original header to change
	 * @param varName var name to remove from the query string.
	 * @return new header
	 */
	public static String removeVarFromHeader(String header, String varName)
	{
		// This is a plain substring search over the whole header. It can match inside another var
		// name or in the path. Only the first match is changed.
		int pos = header.indexOf(varName);
		
		if (pos == -1)
		{
			// we couldn't find the var name in the header.
			// return the original header.
			return header;
		}
		
		// The var name itself is kept, so only its value is removed. For example, "a=" in
		// "?a=5&c=1" gives "?a=&c=1".
		pos += varName.length();
	
		
		String headerPrefix = header.substring(0, pos);
		String headerSuffix = header.substring(pos);
		
		int end = headerSuffix.indexOf('&');
		
		// With no '&' after the var, everything after its name is dropped, including " HTTP/1.0"
		// and the header lines.
		if (end == -1)
		{
			// the value param of the header is the last one.
			// so its just the part up to the eq - which is a good value.
			return headerPrefix;
		}
		
		// strip the value param which is part of the header.
		headerSuffix = headerSuffix.substring(end);
		
		String result = headerPrefix + headerSuffix;
		
		return result;
	}
	
	/**
	 * replaces the URL part of the http header.
	 * 
	 * we use it for when we delegate to another product on a http header.
	 * it assumes (and relay on) the http header to have the following format.
	 * 
	 * POST <my url addy>?<query string params> HTTP
	 * 
	 * @param header original header
	 * @param server the other side of the new url
	 * @param port the port of the server we want to target to
	 * @param product the product of the based header - this product
     * will be called under the /precise/server/product path,
	 * @return the new url, with the new server and port.
	 * @throws CommunicationException in case we failed changing the
	 * header - for instance, it does not contain a '?' char which
	 * normally will be there.
	 */
	public static String replaceURLAddress(String header, String server, 
			int port, String product) throws CommunicationException
	{
		String productData = "";
		if (product != null && product.trim().length() > 0)
		{
			productData = "/" + product;
		}
	
		// The new request line is an absolute URL under /precise/server. If product is blank,
		// nothing is appended to that path.
		String urlAddress = "POST " + "http://" + server + ":" + 
			port + "/precise/server" + productData;
		
		int pos = header.indexOf('?');
		if (pos == -1)
		{
			throw new CommunicationException("cannot change http header, '?' char not found");
		}
		
		// Everything from the '?' on is kept, including the query, the protocol and the rest of
		// the header.
		String suffix = header.substring(pos);
		
		String result = urlAddress + suffix;
		
		return result;
		
	}
}
