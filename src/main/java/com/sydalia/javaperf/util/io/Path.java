package com.sydalia.javaperf.util.io;

import com.sydalia.javaperf.lib.io.IOPlugIn;
import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * A <code>Path</code> represents a pathname for use in identifying and accessing files in the local file-system.
 */
public class Path extends File {
	
	/**
	 * Creates an instance based on the path of the specified file.
	 * 
	 * @param	file	The file whose path will be used to create this instance.
	 */
	public Path(File file) {
		super(file.getPath());
	}

	/**
	 * @see java.io.File#File(String)
	 */
	public Path(String path) {
		super(path);
	}

	/**
	 * @see java.io.File#File(String, String)
	 */
	public Path(String base, String path) {
		// The base string is wrapped in a File first, so this matches File(File, String) rather
		// than File(String, String).
		super(new File(base), path);
	}

	/**
	 * @see java.io.File#File(File, String)
	 */
	public Path(File base, String path) {
		super(base, path);
	}
	
	/**
	 * @return	The new file input stream.
	 * 
	 * @throws	IOException	if there is a problem constructing the new file input stream.
	 */
	public InputStream createInputStream() throws IOException {
		
		/* Local Variables. */
		InputStream result = null;
		
		try {
			
			trace.log(TraceLevel.DIAGNOSTIC, "enter", new Object [] {"createInputStream()"});
			trace.log(TraceLevel.DIAGNOSTIC, "debug", new Object [] {"this", this});

			result = new FileInputStream(this);
		}
		catch (IOException cause) {
			trace.log(TraceLevel.DEBUG, "unexpected", cause, new Object [] {"this", this});
			
			throw cause;
		}
		finally {
			// Traced on both paths; on failure result is still null, so the leave entry shows a
			// null return.
			trace.log(TraceLevel.DIAGNOSTIC, "leave", new Object [] {"createInputStream()", "return", result});
		}
		
		/* Return the result. */
		return (result);
	}

	/**
	 * @return	The new file output stream.
	 * 
	 * @throws	IOException	if there is a problem constructing the new file output stream.
	 */
	public OutputStream createOutputStream() throws IOException {
		
		/* Local Variables. */
		OutputStream result = null;
		
		try {
			
			trace.log(TraceLevel.DIAGNOSTIC, "enter", new Object [] {"createOutputStream()"});
			trace.log(TraceLevel.DIAGNOSTIC, "debug", new Object [] {"this", this});

			result = new FileOutputStream(this);
			// Permissions are set only after the stream has been created, because the file may not
			// exist until FileOutputStream makes it.
			setFilePermissions();
		}
		catch (IOException cause) {
			trace.log(TraceLevel.DEBUG, "unexpected", cause, new Object [] {"this", this});
			
			throw cause;
		}
		finally {
			trace.log(TraceLevel.DIAGNOSTIC, "leave", new Object [] {"createOutputStream()", "return", result});
		}
		
		/* Return the result. */
		return (result);
	}
	
	/**
	 * @return	The new reader
	 * 
	 * @throws	IOException	if there is a problem constructing the new reader.
	 */
	public Reader createReader() throws IOException {
		
		/* Local Variables. */
		Reader result = null;
		
		try {
			
			trace.log(TraceLevel.DIAGNOSTIC, "enter", new Object [] {"createReader()"});
			trace.log(TraceLevel.DIAGNOSTIC, "debug", new Object [] {"this", this});

			// Uses the platform default charset.
			result = new FileReader(this);
		}
		catch (IOException cause) {
			trace.log(TraceLevel.DEBUG, "unexpected", cause, new Object [] {"this", this});
			
			throw cause;
		}
		finally {
			trace.log(TraceLevel.DIAGNOSTIC, "leave", new Object [] {"createReader()", "return", result});
		}
		
		/* Return the result. */
		return (result);
	}
	
	/**
	 * @return	The new writer
	 * 
	 * @throws	IOException	if there is a problem constructing the new writer.
	 */
	public Writer createWriter() throws IOException {
		
		/* Local Variables. */
		Writer result = null;
		
		try {
			
			trace.log(TraceLevel.DIAGNOSTIC, "enter", new Object [] {"createWriter()"});
			trace.log(TraceLevel.DIAGNOSTIC, "debug", new Object [] {"this", this});

			result = new FileWriter(this);
			// As with output streams, permissions follow creation so the target file exists.
			setFilePermissions();
		}
		catch (IOException cause) {
			trace.log(TraceLevel.DEBUG, "unexpected", cause, new Object [] {"this", this});
			
			throw cause;
		}
		finally {
			trace.log(TraceLevel.DIAGNOSTIC, "leave", new Object [] {"createWriter()", "return", result});
		}
		
		/* Return the result. */
		return (result);
	}
	
	/**
	 * Creates the writer with flag to indicate if append is desired or not.
	 * 
	 * @see FileWriter#FileWriter(String, boolean)
	 */
	public Writer createWriter(boolean append) throws IOException {
		
		/* Local Variables. */
		Writer result = null;
		
		try {
			
			trace.log(TraceLevel.DIAGNOSTIC, "enter", new Object [] {"createWriter(boolean)", "append", ((append) ? (Boolean.TRUE) : (Boolean.FALSE))});
			trace.log(TraceLevel.DIAGNOSTIC, "debug", new Object [] {"this", this});

			// With append true, existing content is kept and writes go to the end; with false, the
			// file is truncated.
			result = new FileWriter(getPath(), append);
			setFilePermissions();
		}
		catch (IOException cause) {
			trace.log(TraceLevel.DEBUG, "unexpected", cause, new Object [] {"this", this});
			
			throw cause;
		}
		finally {
			trace.log(TraceLevel.DIAGNOSTIC, "leave", new Object [] {"createWriter(boolean)", "return", result});
		}
		
		/* Return the result. */
		return (result);
	}

	/**
	 * Helper method for creating streams.
	 */
	private void setFilePermissions() {
		
		try {
			
			trace.log(TraceLevel.DIAGNOSTIC, "enter", new Object [] {"setFilePermissions()", "this", this});
			
			// Requests mode 0644, read and write for owner, read only for group and others.
			IOPlugIn.getInstance().setFilePermissions(getAbsolutePath(), 0644);
		}
		catch (UnsatisfiedLinkError ignored) {
			trace.log(TraceLevel.DEBUG, "ignored", ignored);
		}
		catch (Throwable ignored) {
			trace.log(TraceLevel.DEBUG, "ignored", ignored);
		}
		finally {
			trace.log(TraceLevel.DIAGNOSTIC, "leave", new Object [] {"setFilePermissions()"});
		}
	}
	
	public void copy(Path dest) throws IOException {
		
		// A null destination is a silent no-op.
		if (dest == null) return;
		
		// The file is copied in chunks, so it is never buffered in memory at once.
		long sz = this.length();
		byte[] bytes = new byte[8192];
		FileInputStream fis = new FileInputStream(this);
		
		// The destination is overwritten, and copied bytes do not get the permissions that
		// createOutputStream applies.
		FileOutputStream fos = new FileOutputStream(dest);
		
		// Reads repeat until end of file; only the bytes actually read are written.
		long rsz = 0;
		int n;
		while ((n = fis.read(bytes)) != -1) {
			fos.write(bytes, 0, n);
			rsz += n;
		}
		// If read throws, the stream is not closed here.
		fis.close();
		fos.close();
		
		trace.log(TraceLevel.DEBUG, "Copied " + rsz + " bytes (file size=" + sz + ")");
	}

	private static final Trace trace = Trace.getInstance(Path.class);
	
}
