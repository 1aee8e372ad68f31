/*
 * Stand-in for edu.drexel.gicl.sevy.snmp.SNMPSequence of the Drexel SNMP package (not served by any Maven
 * registry). This is a stand-in, not the original: own code written from the project's calls,
 * encoding SNMP messages with the ASN.1 basic encoding rules.
 */
package edu.drexel.gicl.sevy.snmp;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A SEQUENCE of SNMP values, in order.
 */
public class SNMPSequence extends SNMPObject {

    private final byte m_tag;
    private final List<SNMPObject> m_items = new ArrayList<SNMPObject>();

    public SNMPSequence() {
        this(BER.SEQUENCE);
    }

    SNMPSequence(byte tag) {
        m_tag = tag;
    }

    byte getTag() {
        return m_tag;
    }

    public int size() {
        return m_items.size();
    }

    public SNMPObject getSNMPObjectAt(int index) {
        return m_items.get(index);
    }

    public void addSNMPObject(SNMPObject item) throws SNMPBadValueException {
        if (item == null) {
            throw new SNMPBadValueException("A sequence cannot hold a null value");
        }
        m_items.add(item);
    }

    @Override
    byte[] getBEREncoding() {
        ByteArrayOutputStream contents = new ByteArrayOutputStream();
        for (SNMPObject item : m_items) {
            byte[] encoding = item.getBEREncoding();
            contents.write(encoding, 0, encoding.length);
        }
        return BER.tlv(m_tag, contents.toByteArray());
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("(");
        for (int i = 0; i < m_items.size(); i++) {
            if (i > 0) {
                text.append(", ");
            }
            text.append(m_items.get(i));
        }
        return text.append(')').toString();
    }
}
