/*
 * Survey instrumentation whose only state is a correlation flag, read and written as a single
 * boolean. Among Survey instances, equals and compareTo treat every non-null instance alike, and
 * hashCode uses only the inherited value. The detail output prints a correlation marker, and
 * prints nothing when the flag is off.
 */
package com.sydalia.javaperf.runtime.instrumentation;

import com.sydalia.javaperf.runtime.Instrumentation;
import com.sydalia.javaperf.runtime.InstrumentationType;
import com.sydalia.javaperf.runtime.InstrumentedClassInstanceData;
import com.sydalia.javaperf.runtime.InstrumentedClassInstanceHandle;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.PrintWriter;

public class Survey extends Instrumentation {

	private static final long serialVersionUID = 1L;

	public Survey() {
	}

	/**
	 * The flag is the whole serialized form; the no-argument constructor leaves it false until
	 * readExternal sets it.
	 */
	public Survey(boolean correlation) {
		this.correlation = correlation;
	}

	public void readExternal(ObjectInput in)
	throws IOException, ClassNotFoundException {
		correlation = in.readBoolean();
	}

	public void writeExternal(ObjectOutput out)
	throws IOException {
		out.writeBoolean(correlation);
	}

	public int hashCode() {
		return super.hashCode();
	}

	public boolean equals(Object that) {
		if (that == this) {
			return true;
		}
		if (that instanceof Survey) {
			return equals((Survey)that);
		}
		return super.equals(that);
	}

	public boolean equals(Survey that) {
		if (that == this) {
			return true;
		}
		if (that == null) {
			return false;
		}
		return true;
	}

	public int compareTo(Object that) {
		if (that instanceof Survey) {
			return compareTo((Survey)that);
		}
		return super.compareTo(that);
	}

	public int compareTo(Survey that) {
		if (that == this) {
			return 0;
		}
		if (that == null) {
			return 1;
		}
		return 0;
	}

	public boolean isCorrelationEnabled() {
		return correlation;
	}

	public InstrumentationType getInstrumentationType() {
		return InstrumentationType.SURVEY;
	}

	protected void dumpDetailsOn(InstrumentedClassInstanceHandle handle, int method,
	PrintWriter out, String indent, boolean old) {
		// New format appends " (CORRELATION)"; old format appends ", CORRELATION" only when a
		// handle is present and otherwise prints nothing.
		if (!correlation) {
			return;
		}
		if (!old) {
			out.print(" (CORRELATION)");
		} else if (handle != null) {
			out.print(", CORRELATION");
		}
	}

	protected void dumpDetailsOn(InstrumentedClassInstanceData data, int method,
	PrintWriter out, String indent, boolean old) {
		if (!correlation) {
			return;
		}
		if (!old) {
			out.print(" (CORRELATION)");
		} else if (data != null) {
			out.print(", CORRELATION");
		}
	}

	private boolean correlation;
}
