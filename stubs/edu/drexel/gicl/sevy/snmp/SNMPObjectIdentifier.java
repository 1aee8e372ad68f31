/*
 * Stand-in for edu.drexel.gicl.sevy.snmp.SNMPObjectIdentifier of the Drexel SNMP package (not served by any Maven
 * registry). This is a stand-in, not the original: own code written from the project's calls,
 * encoding SNMP messages with the ASN.1 basic encoding rules.
 */
package edu.drexel.gicl.sevy.snmp;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * An OBJECT IDENTIFIER, written as dotted numbers such as "1.3.6.1.2.1.1.3.0" (a leading dot is
 * allowed when parsing).
 */
public class SNMPObjectIdentifier extends SNMPObject {

    private final long[] m_arcs;

    public SNMPObjectIdentifier(String oid) throws SNMPBadValueException {
        String text = oid.trim();
        if (text.startsWith(".")) {
            text = text.substring(1);
        }
        String[] parts = text.split("\\.");
        if (parts.length < 2) {
            throw new SNMPBadValueException("Bad object identifier: " + oid);
        }
        m_arcs = new long[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                m_arcs[i] = Long.parseLong(parts[i]);
                if (m_arcs[i] < 0) {
                    throw new SNMPBadValueException("Bad object identifier: " + oid);
                }
            }
        }
        catch (NumberFormatException ex) {
            throw new SNMPBadValueException("Bad object identifier: " + oid);
        }
        if (m_arcs[0] > 2 || (m_arcs[0] < 2 && m_arcs[1] > 39)) {
            throw new SNMPBadValueException("Bad object identifier: " + oid);
        }
    }

    private SNMPObjectIdentifier(long[] arcs) {
        m_arcs = arcs;
    }

    static SNMPObjectIdentifier decode(byte[] contents) throws SNMPBadValueException {
        long[] values = new long[contents.length + 1];
        int count = 0;
        long value = 0;
        for (int i = 0; i < contents.length; i++) {
            value = (value << 7) | (contents[i] & 0x7F);
            if ((contents[i] & 0x80) == 0) {
                if (count == 0) {
                    long first = Math.min(value / 40, 2);
                    values[count++] = first;
                    values[count++] = value - first * 40;
                }
                else {
                    values[count++] = value;
                }
                value = 0;
            }
        }
        if (count < 2) {
            throw new SNMPBadValueException("Bad object identifier encoding");
        }
        return new SNMPObjectIdentifier(Arrays.copyOf(values, count));
    }

    @Override
    byte[] getBEREncoding() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeArc(out, m_arcs[0] * 40 + m_arcs[1]);
        for (int i = 2; i < m_arcs.length; i++) {
            writeArc(out, m_arcs[i]);
        }
        return BER.tlv(BER.OBJECT_IDENTIFIER, out.toByteArray());
    }

    private static void writeArc(ByteArrayOutputStream out, long arc) {
        int groups = 1;
        while ((arc >>> (7 * groups)) != 0) {
            groups++;
        }
        for (int g = groups - 1; g >= 0; g--) {
            int bits = (int) ((arc >>> (7 * g)) & 0x7F);
            out.write(g > 0 ? bits | 0x80 : bits);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SNMPObjectIdentifier && Arrays.equals(m_arcs, ((SNMPObjectIdentifier) other).m_arcs);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(m_arcs);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < m_arcs.length; i++) {
            if (i > 0) {
                text.append('.');
            }
            text.append(m_arcs[i]);
        }
        return text.toString();
    }
}
