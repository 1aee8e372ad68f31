/*
 * Defines a fixed set of named, tagged client kinds as a serializable enumeration of seven
 * constants. The static list holds them in the same order as their tags, so tag lookup indexes it
 * directly while name lookup scans it. Equality and hashing use the name only, and deserialization
 * swaps a read copy for the matching shared constant.
 */
package com.sydalia.javaperf.runtime;

import com.sydalia.javaperf.util.Utilities;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ClientType implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    public static final ClientType CONFIGURATION = new ClientType("CONFIGURATION", 0);
    public static final ClientType UNKNOWN = new ClientType("UNKNOWN", 1);
    public static final ClientType ICU = new ClientType("ICU", 2);
    public static final ClientType ADAPTIVE = new ClientType("ADAPTIVE", 3);
    public static final ClientType OIP = new ClientType("OIP", 4);
    public static final ClientType TEST = new ClientType("TEST", 5);
    public static final ClientType IXP = new ClientType("IXP", 6);

    public static List getValues() {
      return values;
    }

    public final String name;
    public final int tag;

    private ClientType(String name, int tag) {
        this.name = name;
        this.tag = tag;
    }

    /**
     * indexOf matches by name through equals, so a deserialized copy of a known name is replaced
     * by the shared constant and == comparisons keep working; an unknown name keeps the copy that
     * was read.
     */
    private Object readResolve() throws java.io.ObjectStreamException {
        int index = values.indexOf(this);
        if (index >= 0) {
            return values.get(index);
        }
        return this;
    }

    public int hashCode() {
        return name.hashCode();
    }

    public boolean equals(Object that) {
        if (that instanceof ClientType) {
            return equals((ClientType)that);
        }
        // Any non-ClientType argument, including null, reaches the identity check and yields
        // false.
        return super.equals(that);
    }

    public boolean equals(ClientType that) {
        if (that == this) {
            return true;
        }
        if (that == null) {
            return false;
        }
        return Utilities.equals(name, that.name);
    }

    public String toString() {
        com.sydalia.javaperf.util.StringBufferWriter out = new com.sydalia.javaperf.util.StringBufferWriter();
        dumpOn(out, "");
        return out.toString();
    }

    public String toString(StringBuffer stringBuffer, String indent) {
        com.sydalia.javaperf.util.StringBufferWriter out = new com.sydalia.javaperf.util.StringBufferWriter(stringBuffer);
        dumpOn(out, indent);
        return out.toString();
    }
    
    public void dumpOn(java.io.PrintWriter out) {
        dumpOn(out, "");
    }

    public void dumpOn(java.io.PrintWriter out, String indent) {
        out.print(name);
    }
    
    /**
     * Works only because each tag equals its list position: findByTag(2) returns ICU, while 7 or
     * -1 returns UNKNOWN.
     */
    public static ClientType findByTag(int tag) {
        if (tag >= 0 && tag < values.size()) {
            return (ClientType) values.get(tag);
        }
        return UNKNOWN;
    }

    public static ClientType findByName(String name) {
        if (name == null) {
            return CONFIGURATION;
        }
        // Trimming lets " TEST " match TEST; matching stays case-sensitive, and any name that does
        // not match falls back to CONFIGURATION.
        name = name.trim();
        ClientType value = null;
        for (Iterator icandidate = values.iterator(); value == null && icandidate.hasNext(); ) {
          ClientType candidate = (ClientType)icandidate.next();
          if (candidate != null && (name == candidate.name || name != null && name.equals(candidate.name))) {
            value = candidate;
          }
        }
        if (value == null) {
            return CONFIGURATION;
        }
        return value;
    }

    /**
     * Must stay below the constants so static initialization has already built them, and its order
     * must follow the tags.
     */
    private static final List values = Collections.unmodifiableList(Arrays.asList(new Object[] {
        ClientType.CONFIGURATION,
        ClientType.UNKNOWN,
        ClientType.ICU,
        ClientType.ADAPTIVE,
        ClientType.OIP,
        ClientType.TEST,
        ClientType.IXP,
    }));
}
