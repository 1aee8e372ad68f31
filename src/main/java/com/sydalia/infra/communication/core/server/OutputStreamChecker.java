/*
 * Wraps an output stream to record whether anything was written and to emit headers lazily. The
 * first write, through any overload, optionally writes the OK header and then every header
 * registered through assumeHeader, before the data itself. Callers check outputDone to decide
 * whether an error header can still be sent; simulateWrite suppresses the lazy headers. After
 * close, writes and flushes throw IOException.
 */
package com.sydalia.infra.communication.core.server;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

class OutputStreamChecker extends OutputStream {
	private OutputStream out;
	private boolean  written;
	private boolean addHeader;
	private Hashtable<String,String> headers = new Hashtable<String,String>();
	private boolean closed = false;

	OutputStreamChecker(OutputStream toCheck, boolean headerAdd) {
		out =  toCheck;
		written = false;
		addHeader = headerAdd;
	}

	private void checkClosed() throws IOException {
		if ( closed )
			throw new IOException("output stream already closed");
	}

	public void write(int i) throws IOException { checkClosed(); beforeWrite();out.write(i); }
	public void write(byte[] b) throws IOException { checkClosed(); beforeWrite(); out.write(b); }
	/**
	 * Only this overload adds the client-closed hint to an IOException, keeping the original stack
	 * trace.
	 */
	public void write(byte[] b, int off, int len) throws IOException {
		checkClosed();
		beforeWrite();
		try {
			out.write(b,off,len);
		}
		catch ( IOException e ) {
			IOException extended = new IOException(e.getMessage()+". This is usually caused since the client side has closed the connection."+" In most cases this is caused due to timeout.");
			extended.setStackTrace(e.getStackTrace());
			throw extended;
		}
	}

	public void close() throws IOException { out.close(); out=null; closed = true; }
	public void flush() throws IOException { checkClosed();out.flush(); }

	private void beforeWrite() throws IOException {
		if ( !written ) {
			if ( addHeader )
				HeadersHandler.writeOKHeader(out);
			writeOtherHeaders();
			written = true;
		}
	}

	/**
	 * Hashtable enumeration order is unspecified, so headers may not go out in the order they were
	 * registered.
	 */
	private void writeOtherHeaders() throws IOException {
		Enumeration<String> headersEnum = headers.keys();
		while ( headersEnum.hasMoreElements() ) {
			String name = headersEnum.nextElement();
			String val = headers.get(name);
			HeadersHandler.addHeader(out,name,val);
		}
	}

	/**
	 * Must be called before the first write; entries added later are never sent. A repeated name
	 * replaces the earlier value.
	 */
	void assumeHeader(String name, String val) {
		headers.put(name,val);
	}

	boolean outputDone() {
		return written;
	}

	void simulateWrite() {
		written = true;
	}
}
