/*
 * Stand-in for edu.drexel.gicl.sevy.snmp.SNMPOctetString of the Drexel SNMP package (not served by any Maven
 * registry). This is a stand-in, not the original: own code written from the project's calls,
 * encoding SNMP messages with the ASN.1 basic encoding rules.
 */
package edu.drexel.gicl.sevy.snmp;

import java.nio.charset.StandardCharsets;

/**
 * An OCTET STRING; text is carried as UTF-8.
 */
public class SNMPOctetString extends SNMPObject {

    private final byte[] m_bytes;

    public SNMPOctetString(String value) {
        m_bytes = value.getBytes(StandardCharsets.UTF_8);
    }

    SNMPOctetString(byte[] bytes) {
        m_bytes = bytes;
    }

    @Override
    byte[] getBEREncoding() {
        return BER.tlv(BER.OCTET_STRING, m_bytes);
    }

    @Override
    public String toString() {
        return new String(m_bytes, StandardCharsets.UTF_8);
    }
}
