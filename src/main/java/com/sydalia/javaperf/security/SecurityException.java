package com.sydalia.javaperf.security;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Base class for I3 security exceptions.
 */
public class SecurityException extends Exception {
	private static final long serialVersionUID = 1L;
	/**
	 * Optional nested cause, printed after this exception's own trace.
	 */
	private Exception parent = null;

	public SecurityException() {
		super();
	} /* end of constructor */

	public SecurityException(String msg) {
		super(msg);
	} /* end of constructor */

	public SecurityException(String msg, Exception parent) {
		super(msg);
		this.parent = parent;
	} /* end of constructor */

	public Exception getParent() {
		return parent;
	} /* end of getParent method */

	@Override
	public void printStackTrace() {
		// Each override prints this trace first, then the nested one under a marker line.
		super.printStackTrace();
		if (null != parent) {
			System.err.println("Nested Exception:"); //$NON-NLS-1$
			parent.printStackTrace();
		}
	} /* end of printStackTrace method */

	@Override
	public void printStackTrace(PrintStream s) {
		super.printStackTrace(s);
		if (null != parent) {
			s.println("Nested Exception:"); //$NON-NLS-1$
			parent.printStackTrace(s);
		}
	} /* end of printStackTrace method */

	@Override
	public void printStackTrace(PrintWriter s) {
		super.printStackTrace(s);
		if (null != parent) {
			s.println("Nested Exception:"); //$NON-NLS-1$
			parent.printStackTrace(s);
		}
	} /* end of printStackTrace method */
} /* end of SecurityException class */
