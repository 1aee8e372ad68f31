package com.sydalia.javaperf.lib.io;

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
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Extension to the {@link java.io.File} class providing a JavaPerf "friendly"
 * interface.
 * 
 */
public class FileHandle extends File {

	/**
	 * Serialization version of this handle; the cached canonical fields are serialized along with
	 * the path.
	 */
	private static final long serialVersionUID = 1L;

	/** associated canonical path */
	private String canonicalPath;

	/** associated canonical file */
	private File canonicalFile;

	/** associated canonical file handle */
	private FileHandle canonicalFileHandle;

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            parent directory
	 * @param fileName
	 *            file name
	 */
	public FileHandle(File parent, String fileName) {
		super(parent, fileName);
	}

	/**
	 * Constructor
	 * 
	 * @param file
	 *            associated file
	 */
	public FileHandle(File file) {
		// Only the path is copied, so a new handle always starts with empty canonical caches, even
		// when built from another FileHandle.
		super(file.getPath());
	}

	/**
	 * Constructor
	 * 
	 * @param fileName
	 *            file name
	 */
	public FileHandle(String fileName) {
		super(fileName);
	}

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            parent directory
	 * @param fileName
	 *            file name
	 */
	public FileHandle(String parent, String fileName) {
		// The parent string is wrapped in a File so this behaves like the (File, String)
		// constructor.
		super(new File(parent), fileName);
	}

	/**
	 * Create nested sub-directories as needed (if they do not already exist).
	 * 
	 * @return <code>true</code> upon success
	 */
	@Override
	public boolean mkdirs() {
		// Returns false when the path already exists, as File.mkdirs does; callers cannot tell
		// "already there" from "failed".
		if (exists()) {
			return false;
		}

		boolean exists;
		// Missing ancestors are created recursively, root first, and each one goes through mkdir
		// so it gets 0755; recursion stops at a path with no parent.
		FileHandle parent = getParentFileHandle();
		if (parent != null) {
			exists = parent.exists();
			if (!exists) {
				exists = parent.mkdirs();
				if (!exists) {
					return false;
				}
			}
		}
		return mkdir();
	}

	/**
	 * @see java.io.File#mkdir()
	 */
	@Override
	public boolean mkdir() {
		if (exists()) {
			return false;
		}
		boolean retCode = super.mkdir();
		if (!retCode) {
			return false;
		}
		// Permissions are applied only after a successful create. Octal 0755 is rwxr-xr-x. A
		// failure here is swallowed inside setFilePermissions, so true can still be returned.
		setFilePermissions(0755);
		return true;
	}

	/**
	 * @see java.io.File#getName()
	 */
	@Override
	public String getName() {
		return super.getName();
	}

	/**
	 * @see java.io.File#list()
	 */
	@Override
	public String[] list() {
		return super.list();
	}

	/**
	 * @see java.io.File#length()
	 */
	@Override
	public long length() {
		return super.length();
	}

	/**
	 * @return length of associated file in bytes
	 */
	public long getLength() {
		return length();
	}

	/**
	 * @see java.io.File#lastModified()
	 */
	@Override
	public long lastModified() {
		return super.lastModified();
	}

	/**
	 * @return time of most recent modification to the associated file in
	 *         milliseconds since the beginning of the standard "epoch" (UTC,
	 *         January 1, 1970, 00:00:00)
	 */
	public long getLastModified() {
		return lastModified();
	}

	/**
	 * @see java.io.File#isAbsolute()
	 */
	@Override
	public boolean isAbsolute() {
		return super.isAbsolute();
	}

	/**
	 * @return handle to the parent directory
	 */
	public FileHandle getParentFileHandle() {
		File parentFile = getParentFile();
		if (parentFile == null) {
			return null;
		}
		return new FileHandle(parentFile);
	}

	/**
	 * @see java.io.File#getAbsolutePath()
	 */
	@Override
	public String getAbsolutePath() {
		return super.getAbsolutePath();
	}

	/**
	 * @return file without any structural elements that might complicate some
	 *         operations
	 */
	public File getCanonicalFile() {
		// The canonical form is resolved once and cached; later link or filesystem changes are not
		// seen. It shares its cache with getCanonicalPath, so whichever runs first fills all three
		// fields.
		if (canonicalFile == null) {
			try {
				canonicalFile = super.getCanonicalFile();
				canonicalPath = canonicalFile.getPath();
				canonicalFileHandle = new FileHandle(canonicalFile);
			} catch (IOException e) {
				/*
				 * hopefully, leaving things alone can at least get us further
				 */
				trace
						.log(TraceLevel.WARNING, this,
								"error.file.canonicalConversionFailed", e, this);
				// On failure this handle stands in as its own canonical form, and the cache is
				// set, so the conversion is not retried.
				canonicalPath = getPath();
				canonicalFile = this;
				canonicalFileHandle = this;
			}
		}
		return canonicalFile;
	}

	/**
	 * @return file handle for the associated local canonical file
	 */
	public FileHandle getCanonicalFileHandle() {
		if (canonicalFileHandle == null) {
			// Filling through getCanonicalFile sets canonicalFileHandle on both the success and
			// failure paths, so the value returned is never null.
			getCanonicalFile();
		}
		return canonicalFileHandle;
	}

	/**
	 * @see java.io.File#getCanonicalPath()
	 */
	@Override
	public String getCanonicalPath() {
		if (canonicalPath == null) {
			try {
				canonicalPath = super.getCanonicalPath();
				// Here the cached canonical file is the FileHandle itself, unlike
				// getCanonicalFile, which keeps the plain File from the superclass.
				canonicalFileHandle = new FileHandle(canonicalPath);
				canonicalFile = canonicalFileHandle;
			} catch (IOException e) {
				/*
				 * hopefully, leaving things alone can at least get us further
				 */
				trace
						.log(TraceLevel.WARNING, this,
								"error.file.canonicalConversionFailed", e, this);
				canonicalPath = getPath();
				canonicalFile = this;
				canonicalFileHandle = this;
			}
		}
		return canonicalPath;
	}

	/**
	 * @see java.io.File#toURL()
	 */
	@Override
	public URL toURL() throws MalformedURLException {
		return super.toURL();
	}

	/**
	 * @see java.io.FileInputStream#FileInputStream(File)
	 */
	public InputStream createInputStream() throws IOException {
		InputStream inputStream = null;
		try {
			trace.log(TraceLevel.DIAGNOSTIC, "enter",
					new Object[] { "createInputStream()" });
			trace.log(TraceLevel.DIAGNOSTIC, "debug",
					new Object[] { "this", this });
			// If opening throws, the "leave" trace in finally still runs and records a null
			// stream.
			inputStream = new FileInputStream(this);
		} catch (IOException e) {
			trace.log(TraceLevel.DEBUG, "unexpected", e,
					new Object[] { "this", this });
			throw e;
		} finally {
			trace.log(TraceLevel.DIAGNOSTIC, "leave", new Object[] {
					"createInputStream()", "return", inputStream });
		}
		return inputStream;
	}

	/**
	 * @see java.io.FileOutputStream#FileOutputStream(File)
	 */
	public OutputStream createOutputStream() throws IOException {
		OutputStream outputStream = null;
		try {
			trace.log(TraceLevel.DIAGNOSTIC, "enter",
					new Object[] { "createOutputStream()" });
			trace.log(TraceLevel.DIAGNOSTIC, "debug",
					new Object[] { "this", this });
			outputStream = new FileOutputStream(this);
			// Permissions are set after the open because the open is what creates the file. Octal
			// 0666 is read and write for owner, group and others.
			setFilePermissions(0666);
		} catch (IOException e) {
			trace.log(TraceLevel.DEBUG, "unexpected", e,
					new Object[] { "this", this });
			throw e;
		} finally {
			trace.log(TraceLevel.DIAGNOSTIC, "leave", new Object[] {
					"createOutputStream()", "return", outputStream });
		}
		return outputStream;
	}

	/**
	 * @see java.io.FileOutputStream#FileOutputStream(String, boolean)
	 */
	public OutputStream createOutputStream(boolean append) throws IOException {
		OutputStream outputStream = null;
		try {
			trace.log(TraceLevel.DIAGNOSTIC, "enter", new Object[] {
					"createOutputStream()", "append", new Boolean(append) });
			trace.log(TraceLevel.DIAGNOSTIC, "debug",
					new Object[] { "this", this });
			// This opens by path string with the given append flag; false truncates the same way
			// as the no-argument variant.
			outputStream = new FileOutputStream(getPath(), append);
			setFilePermissions(0666);
		} catch (IOException e) {
			trace.log(TraceLevel.DEBUG, "unexpected", e,
					new Object[] { "this", this });
			throw e;
		} finally {
			trace.log(TraceLevel.DIAGNOSTIC, "leave", new Object[] {
					"createOutputStream()", "return", outputStream });
		}
		return outputStream;
	}

	/**
	 * @see java.io.FileReader#FileReader(File)
	 */
	public Reader createReader() throws IOException {
		Reader reader = null;
		try {
			trace.log(TraceLevel.DIAGNOSTIC, "enter",
					new Object[] { "createReader()" });
			trace.log(TraceLevel.DIAGNOSTIC, "debug",
					new Object[] { "this", this });
			reader = new FileReader(this);
		} catch (IOException e) {
			trace.log(TraceLevel.DEBUG, "unexpected", e,
					new Object[] { "this", this });
			throw e;
		} finally {
			trace.log(TraceLevel.DIAGNOSTIC, "leave", new Object[] {
					"createReader()", "return", reader });
		}
		return reader;
	}

	/**
	 * @see java.io.FileWriter#FileWriter(File)
	 */
	public Writer createWriter() throws IOException {
		Writer writer = null;
		try {
			trace.log(TraceLevel.DIAGNOSTIC, "enter",
					new Object[] { "createWriter()" });
			trace.log(TraceLevel.DIAGNOSTIC, "debug",
					new Object[] { "this", this });
			writer = new FileWriter(this);
			// Same order as for output streams: the writer creates the file, then its permissions
			// are set.
			setFilePermissions(0666);
		} catch (IOException e) {
			trace.log(TraceLevel.DEBUG, "unexpected", e,
					new Object[] { "this", this });
			throw e;
		} finally {
			trace.log(TraceLevel.DIAGNOSTIC, "leave", new Object[] {
					"createWriter()", "return", writer });
		}
		return writer;
	}

	/**
	 * @see java.io.FileWriter#FileWriter(String, boolean)
	 */
	public Writer createWriter(boolean append) throws IOException {
		Writer writer = null;
		try {
			trace.log(TraceLevel.DIAGNOSTIC, "enter", new Object[] {
					"createWriter(boolean)", "append",
					append ? Boolean.TRUE : Boolean.FALSE });
			trace.log(TraceLevel.DIAGNOSTIC, "debug",
					new Object[] { "this", this });
			writer = new FileWriter(getPath(), append);
			setFilePermissions(0666);
		} catch (IOException e) {
			trace.log(TraceLevel.DEBUG, "unexpected", e,
					new Object[] { "this", this });
			throw e;
		} finally {
			trace.log(TraceLevel.DIAGNOSTIC, "leave", new Object[] {
					"createWriter(boolean)", "return", writer });
		}
		return writer;
	}

	/**
	 * Use native code to set permission on associated file
	 * 
	 * @param permissions
	 *            permissions to set as defined by chmod(2)
	 */
	public void setFilePermissions(int permissions) {
		// Every Throwable from the plug-in lookup or the native call is logged and dropped, so
		// permission setting never fails a caller.
		try {
			trace.log(TraceLevel.DIAGNOSTIC, "enter", new Object[] {
					"setFilePermissions()", "this", this });
			/*
			 * JavaPerf JNI handled in specific plug-ins (jni0 classes e.g.
			 * PlugInIOJNI0.java)
			 */
			IOPlugIn plugIn = IOPlugIn.getInstance();
			IOJNI0 jni = plugIn.getIOJNI0();
			// The absolute path is passed, not the path as given to this handle.
			jni.setFilePermissions(getAbsolutePath(), permissions);
		} catch (UnsatisfiedLinkError e) {
			/*
			 * just report and ignore
			 */
			trace.log(TraceLevel.DEBUG, "ignored", e);
		} catch (Throwable t) {
			/*
			 * just report and ignore
			 */
			trace.log(TraceLevel.DEBUG, "ignored", t);
		} finally {
			trace.log(TraceLevel.DIAGNOSTIC, "leave",
					new Object[] { "setFilePermissions()" });
		}
	}

	/**
	 * @see java.io.File#toString()
	 */
	@Override
	public String toString() {
		return super.toString();
	}

	/** trace */
	private static final Trace trace = Trace.getInstance(FileHandle.class);
}
