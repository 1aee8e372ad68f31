/*
 * Stand-in for edu.drexel.gicl.sevy.snmp.SNMPSetException of the Drexel SNMP package (not served by any Maven
 * registry). This is a stand-in, not the original: own code written from the project's calls,
 * encoding SNMP messages with the ASN.1 basic encoding rules.
 */
package edu.drexel.gicl.sevy.snmp;

/**
 * Thrown by a request listener to answer a set request with an error: the error status (as in
 * RFC 1157, e.g. 2 noSuchName, 5 genErr) and the 1-based index of the variable binding at fault.
 */
public class SNMPSetException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int m_errorIndex;
    private final int m_errorStatus;

    public SNMPSetException(String message, int errorIndex, int errorStatus) {
        super(message);
        m_errorIndex = errorIndex;
        m_errorStatus = errorStatus;
    }

    public int getErrorIndex() {
        return m_errorIndex;
    }

    public int getErrorStatus() {
        return m_errorStatus;
    }
}
