/*
 * Stand-in for edu.drexel.gicl.sevy.snmp.SNMPv1AgentInterface of the Drexel SNMP package (not served by any Maven
 * registry). This is a stand-in, not the original: own code written from the project's calls,
 * encoding SNMP messages with the ASN.1 basic encoding rules.
 */
package edu.drexel.gicl.sevy.snmp;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * An SNMP agent on a UDP port: it receives get, get-next and set requests of its SNMP version
 * (0 for SNMPv1, 1 for SNMPv2c), has the registered listeners answer them, and sends the
 * response. Problems with single messages are written to the error log.
 */
public class SNMPv1AgentInterface implements Runnable {

    private static final int ERROR_NO_SUCH_NAME = 2;
    private static final int RECEIVE_TIMEOUT_MS = 1000;

    private final int m_version;
    private final DatagramSocket m_socket;
    private final PrintWriter m_errorLog;
    private final List<SNMPRequestListener> m_listeners = new ArrayList<SNMPRequestListener>();
    private int m_receiveBufferSize = 512;
    private volatile Thread m_receiver;

    public SNMPv1AgentInterface(int version, int port, PrintWriter errorLog) throws SocketException {
        m_version = version;
        m_errorLog = errorLog;
        m_socket = new DatagramSocket(port);
        m_socket.setSoTimeout(RECEIVE_TIMEOUT_MS);
    }

    public synchronized void addRequestListener(SNMPRequestListener listener) {
        if (!m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    /**
     * The largest request, in bytes, that is received whole.
     */
    public void setReceiveBufferSize(int size) {
        m_receiveBufferSize = size;
    }

    public synchronized void startReceiving() {
        if (m_receiver == null) {
            m_receiver = new Thread(this, "SNMP agent on port " + m_socket.getLocalPort());
            m_receiver.setDaemon(true);
            m_receiver.start();
        }
    }

    public synchronized void stopReceiving() {
        m_receiver = null;
    }

    public void stopListenerSocket() {
        stopReceiving();
        m_socket.close();
    }

    public void run() {
        while (Thread.currentThread() == m_receiver && !m_socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(new byte[m_receiveBufferSize], m_receiveBufferSize);
            try {
                m_socket.receive(packet);
            }
            catch (SocketTimeoutException ex) {
                continue;
            }
            catch (IOException ex) {
                if (!m_socket.isClosed()) {
                    logError("Error receiving SNMP request: " + ex);
                }
                continue;
            }
            try {
                byte[] response = answer(packet.getData(), packet.getLength());
                if (response != null) {
                    m_socket.send(new DatagramPacket(response, response.length, packet.getSocketAddress()));
                }
            }
            catch (SNMPBadValueException ex) {
                logError("Bad SNMP request from " + packet.getSocketAddress() + ": " + ex.getMessage());
            }
            catch (Exception ex) {
                logError("Error answering SNMP request from " + packet.getSocketAddress() + ": " + ex);
            }
        }
    }

    private void logError(String message) {
        if (m_errorLog != null) {
            m_errorLog.println(message);
            m_errorLog.flush();
        }
    }

    /**
     * The encoded response to one received message, or null when it is not answered.
     */
    private byte[] answer(byte[] data, int length) throws SNMPBadValueException {
        int[] pos = {0};
        SNMPObject decoded = BER.decode(data, pos, length);
        if (!(decoded instanceof SNMPSequence) || ((SNMPSequence) decoded).size() != 3
            || !(((SNMPSequence) decoded).getSNMPObjectAt(0) instanceof SNMPInteger)
            || !(((SNMPSequence) decoded).getSNMPObjectAt(2) instanceof SNMPPDU)) {
            throw new SNMPBadValueException("Not an SNMP message");
        }
        SNMPSequence message = (SNMPSequence) decoded;
        int version = ((SNMPInteger) message.getSNMPObjectAt(0)).m_value.intValue();
        if (version != m_version) {
            logError("SNMP request of version " + version + " ignored");
            return null;
        }
        String community = message.getSNMPObjectAt(1).toString();
        SNMPPDU request = (SNMPPDU) message.getSNMPObjectAt(2);
        byte type = request.getPDUType();
        SNMPPDU response;
        if (type == BER.GET_REQUEST || type == BER.SET_REQUEST) {
            response = answerRequest(request, community, false);
        }
        else if (type == BER.GET_NEXT_REQUEST) {
            response = answerRequest(request, community, true);
        }
        else {
            return null;
        }
        return BER.encodeMessage(version, community, response);
    }

    private SNMPPDU answerRequest(SNMPPDU request, String community, boolean getNext) throws SNMPBadValueException {
        List<SNMPSequence> answers = new ArrayList<SNMPSequence>();
        List<SNMPRequestListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<SNMPRequestListener>(m_listeners);
        }
        for (SNMPRequestListener listener : listeners) {
            SNMPSequence answer;
            try {
                answer = getNext ? listener.processGetNextRequest(request, community)
                                 : listener.processRequest(request, community);
            }
            catch (SNMPGetException ex) {
                return errorResponse(request, ex.getErrorStatus(), ex.getErrorIndex());
            }
            catch (SNMPSetException ex) {
                return errorResponse(request, ex.getErrorStatus(), ex.getErrorIndex());
            }
            if (answer != null) {
                answers.add(answer);
            }
        }
        SNMPSequence requested = request.getVarBindList();
        SNMPVarBindList bindings = new SNMPVarBindList();
        for (int i = 0; i < requested.size(); i++) {
            SNMPObject oid = ((SNMPSequence) requested.getSNMPObjectAt(i)).getSNMPObjectAt(0);
            SNMPSequence found = find(answers, oid, getNext);
            if (found != null) {
                bindings.addSNMPObject(found);
            }
            else if (m_version == 0) {
                return errorResponse(request, ERROR_NO_SUCH_NAME, i + 1);
            }
            else {
                bindings.addSNMPObject(new SNMPVariablePair((SNMPObjectIdentifier) oid,
                    new SNMPNull(getNext ? BER.END_OF_MIB_VIEW : BER.NO_SUCH_OBJECT)));
            }
        }
        return new SNMPPDU(BER.RESPONSE, request.getRequestID(), 0, 0, bindings);
    }

    /**
     * The answering binding for the OID: the pair (OID, value), or for get-next the inner pair
     * of the answer (OID, (next OID, value)).
     */
    private static SNMPSequence find(List<SNMPSequence> answers, SNMPObject oid, boolean getNext) {
        for (SNMPSequence answer : answers) {
            for (int i = 0; i < answer.size(); i++) {
                if (!(answer.getSNMPObjectAt(i) instanceof SNMPSequence)) {
                    continue;
                }
                SNMPSequence pair = (SNMPSequence) answer.getSNMPObjectAt(i);
                if (pair.size() == 2 && oid.equals(pair.getSNMPObjectAt(0))) {
                    if (!getNext) {
                        return pair;
                    }
                    if (pair.getSNMPObjectAt(1) instanceof SNMPSequence) {
                        return (SNMPSequence) pair.getSNMPObjectAt(1);
                    }
                }
            }
        }
        return null;
    }

    private static SNMPPDU errorResponse(SNMPPDU request, int errorStatus, int errorIndex) throws SNMPBadValueException {
        return new SNMPPDU(BER.RESPONSE, request.getRequestID(), errorStatus, errorIndex, request.getVarBindList());
    }
}
