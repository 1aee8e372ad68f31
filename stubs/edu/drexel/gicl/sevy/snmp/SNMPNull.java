/*
 * Part of the stand-in for the Drexel SNMP package edu.drexel.gicl.sevy.snmp (not served by any
 * Maven registry): own class for empty values, not a class of the original.
 */
package edu.drexel.gicl.sevy.snmp;

/**
 * NULL, or one of the empty SNMPv2 exception values (noSuchObject, endOfMibView) told apart by
 * the tag.
 */
class SNMPNull extends SNMPObject {

    private final byte m_tag;

    SNMPNull(byte tag) {
        m_tag = tag;
    }

    @Override
    byte[] getBEREncoding() {
        return BER.tlv(m_tag, new byte[0]);
    }

    @Override
    public String toString() {
        return "";
    }
}
