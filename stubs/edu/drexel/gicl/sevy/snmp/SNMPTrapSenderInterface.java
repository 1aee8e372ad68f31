/*
 * Stand-in for edu.drexel.gicl.sevy.snmp.SNMPTrapSenderInterface of the Drexel SNMP package (not served by any Maven
 * registry). This is a stand-in, not the original: own code written from the project's calls,
 * encoding SNMP messages with the ASN.1 basic encoding rules.
 */
package edu.drexel.gicl.sevy.snmp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * Sends traps over UDP, as SNMPv1 messages (v1 trap PDUs) or SNMPv2c messages (v2 trap PDUs), to
 * the destination port (162 unless set).
 */
public class SNMPTrapSenderInterface {

    public static final int SNMP_TRAP_PORT = 162;

    private static final int VERSION_1 = 0;
    private static final int VERSION_2C = 1;

    private final DatagramSocket m_socket;
    private int m_destinationPort = SNMP_TRAP_PORT;

    public SNMPTrapSenderInterface() throws SocketException {
        m_socket = new DatagramSocket();
    }

    public void setDestinationPort(int port) {
        m_destinationPort = port;
    }

    public void sendTrap(InetAddress host, String community, SNMPv1TrapPDU pdu) throws IOException {
        send(host, VERSION_1, community, pdu);
    }

    public void sendTrap(InetAddress host, String community, SNMPv2TrapPDU pdu) throws IOException {
        send(host, VERSION_2C, community, pdu);
    }

    private void send(InetAddress host, int version, String community, SNMPObject pdu) throws IOException {
        byte[] message;
        try {
            message = BER.encodeMessage(version, community, pdu);
        }
        catch (SNMPBadValueException ex) {
            throw new IOException("Cannot encode SNMP trap: " + ex.getMessage(), ex);
        }
        m_socket.send(new DatagramPacket(message, message.length, host, m_destinationPort));
    }
}
