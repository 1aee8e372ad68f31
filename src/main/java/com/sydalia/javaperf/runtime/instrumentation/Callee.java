/*
 * Describes a callee instrumentation by its logger type, logger class, begin and end method names
 * and invocation type, all set by the full constructor and exposed through getters. readExternal
 * and writeExternal choose one of three layouts by the inherited version field, which the full
 * constructor sets to 3. The stream itself carries no version marker, so reader and writer must
 * already hold the same version. The two dumpDetailsOn overloads print the same logger details,
 * one taking a class handle and one taking class data, and print nothing when no logger class name
 * is set.
 */
package com.sydalia.javaperf.runtime.instrumentation;

import com.sydalia.javaperf.runtime.Instrumentation;
import com.sydalia.javaperf.runtime.InstrumentationType;
import com.sydalia.javaperf.runtime.InstrumentedClassInstanceData;
import com.sydalia.javaperf.runtime.InstrumentedClassInstanceHandle;
import com.sydalia.javaperf.runtime.LoggerType;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.PrintWriter;

public class Callee extends Instrumentation {

	private static final long serialVersionUID = 1L;

	public Callee() {
	}

	public Callee(LoggerType loggerType, String loggerClassName, String logBeginMethodName, String logEndMethodName, String invocationType) {
		this.loggerType = loggerType;
		this.loggerClassName = loggerClassName;
		this.logBeginMethodName = logBeginMethodName;
		this.logEndMethodName = logEndMethodName;
		this.invocationType = invocationType;
		// Version 3 is the only layout that also stores the logger type.
		version = 3;
	}

	/**
	 * Layout 1 reads strings through readObject, layouts 2 and 3 read flag-prefixed UTF strings,
	 * and layout 3 first reads a logger type index; any other version reads nothing and leaves the
	 * fields as they are.
	 */
	public void readExternal(ObjectInput in)
	throws IOException, ClassNotFoundException {
		if (version == 1) {
			loggerClassName = (String) in.readObject();
			logBeginMethodName = (String) in.readObject();
			logEndMethodName = (String) in.readObject();
			invocationType = (String) in.readObject();
		} else if (version == 2) {
			loggerClassName = readUTF(in);
			logBeginMethodName = readUTF(in);
			logEndMethodName = readUTF(in);
			invocationType = readUTF(in);
		} else if (version == 3) {
			loggerType = LoggerType.findByIndex(in.readInt());
			loggerClassName = readUTF(in);
			logBeginMethodName = readUTF(in);
			logEndMethodName = readUTF(in);
			invocationType = readUTF(in);
		}
	}
	
	/**
	 * Reads one string written by writeUTF: a false flag yields null, and a true flag is followed
	 * by the UTF text, so null and the empty string stay distinct.
	 */
	private String readUTF(ObjectInput in) throws IOException {
		if (!in.readBoolean()) {
			return null;
		}
		return in.readUTF();
	}

	public void writeExternal(ObjectOutput out)
	throws IOException {
		if (version == 1) {
			out.writeObject(loggerClassName);
			out.writeObject(logBeginMethodName);
			out.writeObject(logEndMethodName);
			out.writeObject(invocationType);
		} else if (version == 2) {
			writeUTF(loggerClassName, out);
			writeUTF(logBeginMethodName, out);
			writeUTF(logEndMethodName, out);
			writeUTF(invocationType, out);
		} else if (version == 3) {
			// A null logger type is written as index 0; on reading, that 0 is passed to
			// LoggerType.findByIndex like any other index.
			out.writeInt(loggerType != null ? loggerType.index : 0);
			writeUTF(loggerClassName, out);
			writeUTF(logBeginMethodName, out);
			writeUTF(logEndMethodName, out);
			writeUTF(invocationType, out);
		}
	}
	
	/**
	 * Writes a presence flag and, only for a non-null string, its modified UTF-8 form, since
	 * DataOutput.writeUTF throws on null.
	 */
	private void writeUTF(String string, ObjectOutput out) throws IOException {
		boolean hasValue = string != null;
		out.writeBoolean(hasValue);
		if (hasValue) {
			out.writeUTF(string);
		}
	}

	public int hashCode() {
		return super.hashCode();
	}

	public boolean equals(Object that) {
		if (that == this) {
			return true;
		}
		if (that instanceof Callee) {
			return equals((Callee)that);
		}
		return super.equals(that);
	}

	public boolean equals(Callee that) {
		if (that == this) {
			return true;
		}
		if (that == null) {
			return false;
		}
		return true;
	}

	public int compareTo(Object that) {
		if (that instanceof Callee) {
			return compareTo((Callee)that);
		}
		return super.compareTo(that);
	}

	public int compareTo(Callee that) {
		if (that == this) {
			return 0;
		}
		if (that == null) {
			return 1;
		}
		return 0;
	}

	public LoggerType getLoggerType() {
		return loggerType;
	}

	public String getLoggerClassName() {
		return loggerClassName;
	}

	public String getLogBeginMethodName() {
		return logBeginMethodName;
	}

	public String getLogEndMethodName() {
		return logEndMethodName;
	}

	public String getInvocationType() {
		return invocationType;
	}

	public InstrumentationType getInstrumentationType() {
		return InstrumentationType.CALLEE;
	}

	/**
	 * New format wraps the details as " (TYPE(class, begin, end, invocation))"; old format with a
	 * handle appends them as ", [TYPE(class, begin, end, invocation)]".
	 */
	protected void dumpDetailsOn(InstrumentedClassInstanceHandle handle, int method,
	PrintWriter out, String indent, boolean old) {
		if (loggerClassName == null) {
			return;
		}
		if (!old) {
			out.print(" (");
		} else if (handle != null) {
			out.print(", [");
		}
		if (handle != null) {
			out.print(loggerType);
			out.print("(");
			if (loggerClassName != null) {
				out.print(loggerClassName);
				out.print(", ");
				out.print(logBeginMethodName);
				out.print(", ");
				out.print(logEndMethodName);
				out.print(", ");
				out.print(invocationType);
			}
			out.print(")");
		}
		if (!old) {
			out.print(")");
		} else {
			out.print("]");
		}
	}

	/**
	 * Gives the same output as the handle overload, with the data argument taking the place of the
	 * handle.
	 */
	protected void dumpDetailsOn(InstrumentedClassInstanceData data, int method,
	PrintWriter out, String indent, boolean old) {
		if (loggerClassName == null) {
			return;
		}
		if (!old) {
			out.print(" (");
		} else if (data != null) {
			out.print(", [");
		}
		if (data != null) {
			out.print(loggerType);
			out.print("(");
			if (loggerClassName != null) {
				out.print(loggerClassName);
				out.print(", ");
				out.print(logBeginMethodName);
				out.print(", ");
				out.print(logEndMethodName);
				out.print(", ");
				out.print(invocationType);
			}
			out.print(")");
		}
		if (!old) {
			out.print(")");
		} else {
			out.print("]");
		}
	}

	/**
	 * Each of these may be null; layouts 2 and 3 carry a null through the presence flag.
	 */
	private LoggerType loggerType;
	private String loggerClassName;
	private String logBeginMethodName;
	private String logEndMethodName;
	private String invocationType;
}
