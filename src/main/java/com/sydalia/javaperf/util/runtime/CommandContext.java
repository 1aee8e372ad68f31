/*
 * Supplies the input source and the output and error sinks that a CommandHandle connects to a
 * process.
 */
package com.sydalia.javaperf.util.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface CommandContext {
	public InputStream getIn() throws IOException;

	public OutputStream getOut() throws IOException;

	public OutputStream getErr() throws IOException;
}
