/*
 * Stand-in for edu.drexel.gicl.sevy.snmp.SNMPIPAddress of the Drexel SNMP package (not served by any Maven
 * registry). This is a stand-in, not the original: own code written from the project's calls,
 * encoding SNMP messages with the ASN.1 basic encoding rules.
 */
package edu.drexel.gicl.sevy.snmp;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An IpAddress: four bytes of an IPv4 address.
 */
public class SNMPIPAddress extends SNMPObject {

    private final byte[] m_address;

    public SNMPIPAddress(byte[] address) throws SNMPBadValueException {
        if (address == null || address.length != 4) {
            throw new SNMPBadValueException("An IP address has 4 bytes");
        }
        m_address = address.clone();
    }

    /**
     * From a dotted IPv4 address or a host name.
     */
    public SNMPIPAddress(String address) throws SNMPBadValueException {
        this(resolve(address));
    }

    private static byte[] resolve(String address) throws SNMPBadValueException {
        try {
            return InetAddress.getByName(address).getAddress();
        }
        catch (UnknownHostException ex) {
            throw new SNMPBadValueException("Unknown host: " + address);
        }
    }

    @Override
    byte[] getBEREncoding() {
        return BER.tlv(BER.IP_ADDRESS, m_address);
    }

    @Override
    public String toString() {
        return (m_address[0] & 0xFF) + "." + (m_address[1] & 0xFF) + "." + (m_address[2] & 0xFF) + "." + (m_address[3] & 0xFF);
    }
}
