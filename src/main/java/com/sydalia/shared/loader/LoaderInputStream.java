/*
 * Wraps an InputStream and passes single-byte reads through, while close does nothing, so a
 * consumer that closes it leaves the underlying stream open.
 */
package com.sydalia.shared.loader;

import java.io.IOException;
import java.io.InputStream;

class LoaderInputStream extends InputStream{
	
	private InputStream m_origianlInputStream = null;
	
	public LoaderInputStream(InputStream origianlInputStream)
	{
		m_origianlInputStream = origianlInputStream;
	}

	@Override
	public void close(){
		// don't close the underlying stream
	}

	@Override
	public int read() throws IOException {
		return m_origianlInputStream.read();
	}

}
