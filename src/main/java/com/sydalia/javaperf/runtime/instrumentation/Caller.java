/*
 * Base for instrumentations attached to a call site, identified by a callee index within the
 * calling method plus an optional logger descriptor. Subclasses supply the instrumentation type
 * and the bit offset, mask and value of their slot, while this class handles serialization,
 * hashing, equality, ordering by type then callee, and the detail output. The serialized form
 * describes itself: a leading -2 marks the versioned layout, and any other leading int is a
 * version 1 callee.
 */
package com.sydalia.javaperf.runtime.instrumentation;

import com.sydalia.javaperf.runtime.Instrumentation;
import com.sydalia.javaperf.runtime.InstrumentationType;
import com.sydalia.javaperf.runtime.InstrumentedClassInstanceData;
import com.sydalia.javaperf.runtime.InstrumentedClassInstanceHandle;
import com.sydalia.javaperf.runtime.LoggerDescriptor;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.PrintWriter;

/** Instrumentation class for caller properties. */
public abstract class Caller extends Instrumentation {

	private static final long serialVersionUID = 1L;

	protected Caller() {
	}

	protected Caller(int callee, LoggerDescriptor loggerDescriptor) {
		this.callee = callee;
		this.loggerDescriptor = loggerDescriptor;
	}

	@Override
	public void readExternal(ObjectInput in)
	throws IOException, ClassNotFoundException {
		// The first int is either the -2 marker or, for version 1 data, the callee itself. For
		// example, reading 5 sets callee 5 and version 1, while reading -2, 2, 5 and then a
		// descriptor sets version 2 and callee 5.
		callee = in.readInt();
		// check version: -2 flag + version + version specific data
		if (callee != -2) {
			version = 1;
			return;
		}
		version = in.readInt();
		callee = in.readInt();
		loggerDescriptor = (LoggerDescriptor)in.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput out)
	throws IOException {
		if (version == 1) {
			out.writeInt(callee);
			return;
		}
		// flag + version + version specific data
		out.writeInt(-2);
		out.writeInt(2);
		out.writeInt(callee);
		out.writeObject(loggerDescriptor);
	}

	@Override
	public int hashCode() {
		// Shift binds tighter than XOR, so callee 3 mixes 0x300 into the inherited hash.
		return super.hashCode() ^ callee << 8;
	}

	@Override
	public boolean equals(Object that) {
		if (that == this) {
			return true;
		}
		if (that instanceof Caller) {
			return equals((Caller)that);
		}
		return super.equals(that);
	}

	/**
	 * Two callers are equal when their instrumentation types match and their callee indices match;
	 * the logger descriptor is not compared.
	 */
	public boolean equals(Caller that) {
		if (that == this) {
			return true;
		}
		if (that == null) {
			return false;
		}
		InstrumentationType thisType = getInstrumentationType();
		InstrumentationType thatType = that.getInstrumentationType();
		if (thisType != thatType && (thisType == null || !thisType.equals(thatType))) {
			return false;
		}
		return callee == that.callee;
	}

	@Override
	public int compareTo(Object that) {
		if (that instanceof Caller) {
			return compareTo((Caller)that);
		}
		return super.compareTo(that);
	}

	/**
	 * Orders by instrumentation type and then by callee difference; for example, the same type
	 * with callees 7 and 4 gives 3. When this type is null, the result is the other type's index,
	 * or 0 if both are null.
	 */
	public int compareTo(Caller that) {
		if (that == this) {
			return 0;
		}
		if (that == null) {
			return 1;
		}
		InstrumentationType thisType = getInstrumentationType();
		InstrumentationType thatType = that.getInstrumentationType();
		if (thisType == null) {
			return thatType != null ? thatType.index : 0;
		}
		int difference = thisType.compareTo(thatType);
		if (difference == 0) {
			difference = callee - that.callee;
		}
		return difference;
	}

	public int getCallee() {
		return callee;
	}

	public LoggerDescriptor getLoggerDescriptor() {
		return loggerDescriptor;
	}

	public abstract int getBitOffset();

	public abstract int getBitMask();

	public abstract int getBitValue();

	protected void dumpDetailsOn(InstrumentedClassInstanceHandle handle, int method,
	PrintWriter out, String indent, boolean old) {
		if (!old) {
			out.print(" (");
		} else if (handle != null) {
			out.print(", ");
		}
		// A negative callee, such as the default -1, prints the getInvalidCallee text. A
		// new-format dump with no handle or a negative method prints the callee number instead.
		// Only otherwise is the callee resolved to class, method and signature through the handle.
		if (callee < 0) {
			out.print(getInvalidCallee());
		} else if (!old && (handle == null || method < 0)) {
			out.print("<callee #");
			out.print(callee);
			out.print(">");
		} else if (handle != null) {
			out.print(handle.getClassName(method, callee));
			out.print(".");
			out.print(handle.getMethodName(method, callee));
			out.print(handle.getSignature(method, callee));
		}
		if (loggerDescriptor != null) {
			out.print(": ");
			out.print(loggerDescriptor);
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
		if (callee < 0) {
			out.print(getInvalidCallee());
		} else if (!old && (data == null || method < 0)) {
			out.print("<callee #");
			out.print(callee);
			out.print(">");
		} else if (data != null) {
			// Unlike the handle overload, this resolved form keeps the callee number in front of
			// the name.
			out.print("<callee #");
			out.print(callee);
			out.print(">: ");
			out.print(data.getClassName(method, callee));
			out.print(".");
			out.print(data.getMethodName(method, callee));
			out.print(data.getSignature(method, callee));
		}
		if (loggerDescriptor != null) {
			out.print(": ");
			out.print(loggerDescriptor);
		}
		if (!old) {
			out.print(")");
		}
	}

    /**
     * Subclasses may override this placeholder text.
     */
    protected String getInvalidCallee() {
    	return "<invalid>";
    }

    /**
     * Defaults to 2, so a newly built caller writes the marked layout; readExternal overwrites it
     * with the version found in the stream.
     */
    protected int version = 2;
	protected int callee = -1;
	protected LoggerDescriptor loggerDescriptor;
}
