/*
 * Instrumentation identified only by a free-form type string, which is its whole serialized state
 * and the sole basis of equality, hashing and ordering among Custom instances. The detail output
 * prints that string, in parentheses in new format or after a comma in old format when a handle or
 * data is given.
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

public class Custom extends Instrumentation {

	private static final long serialVersionUID = 1L;

	public Custom() {
	}

	public Custom(String type) {
		this.type = type;
	}

	public void readExternal(ObjectInput in)
	throws IOException, ClassNotFoundException {
		// Reads one modified UTF-8 string, matching writeExternal; type must be non-null when
		// writing, because writeUTF rejects null.
		type = in.readUTF();
	}

	public void writeExternal(ObjectOutput out)
	throws IOException {
		out.writeUTF(type);
	}

	/**
	 * hashCode, equals and compareTo all dereference type, so a Custom built with the no-argument
	 * constructor must be read from a stream before any of them is used.
	 */
	public int hashCode() {
		return super.hashCode() ^ type.hashCode();
	}

	public boolean equals(Object that) {
		if (that == this) {
			return true;
		}
		if (that instanceof Custom) {
			return equals((Custom)that);
		}
		return super.equals(that);
	}

	public boolean equals(Custom that) {
		if (that == this) {
			return true;
		}
		if (that == null) {
			return false;
		}
		return type.equals(that.type);
	}

	public int compareTo(Object that) {
		if (that instanceof Custom) {
			return compareTo((Custom)that);
		}
		return super.compareTo(that);
	}

	public int compareTo(Custom that) {
		if (that == this) {
			return 0;
		}
		if (that == null) {
			return 1;
		}
		// Orders by UTF-16 code units, so "B" sorts before "a".
		return type.compareTo(that.type);
	}

	public String getType() {
		return type;
	}

	public InstrumentationType getInstrumentationType() {
		return InstrumentationType.CUSTOM;
	}

	protected void dumpDetailsOn(InstrumentedClassInstanceHandle handle, int method,
	PrintWriter out, String indent, boolean old) {
		if (!old) {
			out.print(" (");
		} else if (handle != null) {
			out.print(", ");
		}
		if (!old || handle != null) {
			out.print(type);
		}
		if (!old) {
			out.print(")");
		}
	}

	protected void dumpDetailsOn(InstrumentedClassInstanceData data, int method,
	PrintWriter out, String indent, boolean old) {
		if (!old) {
			out.print(" (");
		} else if (data != null) {
			out.print(", ");
		}
		if (!old || data != null) {
			out.print(type);
		}
		if (!old) {
			out.print(")");
		}
	}

	private String type;
}
