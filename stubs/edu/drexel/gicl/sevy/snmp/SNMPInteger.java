/*
 * Part of the stand-in for the Drexel SNMP package edu.drexel.gicl.sevy.snmp (not served by any
 * Maven registry): own class for integer values, not a class of the original.
 */
package edu.drexel.gicl.sevy.snmp;

import java.math.BigInteger;

/**
 * An INTEGER, or one of the unsigned application types (Counter32, Gauge32, TimeTicks,
 * Counter64) told apart by the tag.
 */
class SNMPInteger extends SNMPObject {

    private final byte m_tag;
    final BigInteger m_value;

    SNMPInteger(byte tag, BigInteger value) {
        m_tag = tag;
        m_value = value;
    }

    @Override
    byte[] getBEREncoding() {
        return BER.tlv(m_tag, m_value.toByteArray());
    }

    @Override
    public String toString() {
        return m_value.toString();
    }
}
