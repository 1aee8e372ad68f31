/*
 * Passes every written byte straight to the base stream's writeToStream without injecting
 * anything, so its close and finish hooks do nothing and it adds no bytes to the content length.
 */
package com.sydalia.ifweb.instrumentation.filters;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.ServletOutputStream;

public class TransparentFilterOutputStream extends AFilterOutputStream implements IFilterOutputStream
{
    public TransparentFilterOutputStream(ServletOutputStream out, ResponseWrapper response, Logger log)
			throws IOException 
	{
		super(out, response, log);
	}

	public void closePostFactum() throws IOException {}
	public void finishInstrumentation() throws IOException {}

	/**
	 * Zero because nothing is inserted into the response, so any declared length stays correct.
	 */
	public int getLenToAddToContentLen()
	{
		return 0;
	}

	//	 FilterOutputStream methods
	public void write(int b) throws IOException
	{
		super.writeToStream(b);
	}

	public void write(byte b[]) throws IOException
	{
		super.writeToStream(b);
	}

	public void write(byte b[], int off, int len) throws IOException
	{
		super.writeToStream(b, off, len);
	}
}
