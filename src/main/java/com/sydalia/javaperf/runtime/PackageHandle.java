package com.sydalia.javaperf.runtime;

import com.sydalia.javaperf.util.StringBufferWriter;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectStreamException;
import java.io.PrintWriter;
import java.io.Serializable;

/**
 * A handle to a class package. Use a handle to query a package's name, its
 * containing package, its previous package handle and its tier.
 */

public final class PackageHandle implements Serializable {
	/**
	 * Leaves the tier null; it can be set later through setTier or readObject.
	 */
	PackageHandle(final String packageName, final PackageHandle containingPackageHandle, final PackageHandle previousPackageHandle) {
		this.packageName = packageName;
		this.containingPackageHandle = containingPackageHandle;
		this.previousPackageHandle = previousPackageHandle;
	}

	/**
	 * Rebuilds a handle from serialized data, taking the name and tier from it and the two links
	 * from the caller.
	 */
	PackageHandle(final SerialData serialData, final PackageHandle containingPackageHandle, final PackageHandle previousPackageHandle) {
		this.containingPackageHandle = containingPackageHandle;
		this.previousPackageHandle = previousPackageHandle;
		this.packageName = serialData.getPackageName();
		this.tier = serialData.tier;
	}

	/**
	 * Fills in the tier only while it is still null, so a tier already set on this handle is kept
	 * over the serialized one.
	 */
	void readObject(final SerialData serialData) {
		if (this.tier == null)
			this.tier = serialData.tier;
	}

	/**
	 * Serialization writes a SerialData marked as a replacement instead of this handle. The
	 * containing and previous handles are not written, so reading it back relies on HandleManager
	 * to rebuild them.
	 */
	private Object writeReplace() throws ObjectStreamException {
		return new SerialData(this, true);
	}

	static class SerialData implements Externalizable {
		/**
		 * Externalizable needs this public no-arg constructor to create the instance before
		 * readExternal runs.
		 */
		public SerialData() {
		}

		public SerialData(final PackageHandle packageHandle, final boolean replacement) {
			this.replacement = replacement;
			this.packageName = packageHandle.packageName;
			this.tier = packageHandle.tier;
		}

		/**
		 * Must read the fields in the same order writeExternal writes them: boolean, UTF string,
		 * object.
		 */
		public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
			replacement = in.readBoolean();
			packageName = in.readUTF();
			tier = (Tier)in.readObject();
		}

		/**
		 * A replacement resolves to a PackageHandle through HandleManager. Any other SerialData is
		 * returned as itself.
		 */
		private Object readResolve() throws ObjectStreamException {
			if (!this.replacement)
				return this;

			return HandleManager.getInstance().loadPackageHandle(this);
		}

		public void writeExternal(ObjectOutput out) throws IOException {
			out.writeBoolean(this.replacement);
			// writeUTF throws on a null name and on strings longer than 65535 encoded bytes.
			out.writeUTF(this.packageName);
			out.writeObject(this.tier);
		}

		public String getPackageName() {
			return packageName;
		}

		private boolean replacement;
		private String packageName;
		private Tier tier;

		private static final long serialVersionUID = 1L;
	}

	/**
	 * Get the <code>PreviousPackageHandle</code> property of this package
	 * handle. May be null.
	 */
	public PackageHandle getPreviousPackageHandle() {
		return this.previousPackageHandle;
	}

	/**
	 * Get the fully qualified name of the package this handle references.
	 */
	public String getPackageName() {
		return this.packageName;
	}

	/**
	 * Get the next level containing package of this package.
	 */
	public PackageHandle getContainingPackageHandle() {
		return this.containingPackageHandle;
	}

	/**
	 * Get the tier of the package. The tier may be null.
	 * 
	 * @see Tier
	 */
	public Tier getTier() {
		return this.tier;
	}

	/**
	 * Set the tier of the package. The tier may be null.
	 * 
	 * @see Tier
	 */
	public void setTier(final Tier tier) {
		this.tier = tier;
	}

	/**
	 * Convenience method to get a String representation of this package handle.
	 */
	public String toString() {
		StringBufferWriter out = new StringBufferWriter();
		dumpOn(out, "");
		return out.toString();
	}

	/** @see ClassHandle#toString(StringBuffer,String) */
	public String toString(StringBuffer stringBuffer, String prefix) {
		StringBufferWriter out = new StringBufferWriter(stringBuffer);
		dumpOn(out, prefix);
		return out.toString();
	}

	/** @see ClassHandle#dumpOn(PrintWriter) */
	public void dumpOn(final PrintWriter out) {
		dumpOn(out, "");
	}

	/** @see ClassHandle#dumpOn(PrintWriter, String) */
	public void dumpOn(final PrintWriter out, String prefix) {
		out.print("package ");
		out.print(this.packageName);
		out.print(";");
	}

	private final String packageName;
	private final PackageHandle containingPackageHandle;
	/**
	 * The only mutable field. Everything else is fixed at construction.
	 */
	private Tier tier;
	private final PackageHandle previousPackageHandle;

	private static final long serialVersionUID = 1L;
}
