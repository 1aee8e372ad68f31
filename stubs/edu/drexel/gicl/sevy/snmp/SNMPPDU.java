/*
 * Stand-in for edu.drexel.gicl.sevy.snmp.SNMPPDU of the Drexel SNMP package (not served by any Maven
 * registry). This is a stand-in, not the original: own code written from the project's calls,
 * encoding SNMP messages with the ASN.1 basic encoding rules.
 */
package edu.drexel.gicl.sevy.snmp;

import java.math.BigInteger;

/**
 * A request or response PDU: request id, error status, error index and variable bindings, under
 * the tag that gives the PDU type (e.g. 0xA0 get, 0xA1 get-next, 0xA2 response, 0xA3 set).
 */
public class SNMPPDU extends SNMPSequence {

    private final int m_requestID;
    private final int m_errorStatus;
    private final int m_errorIndex;
    private final SNMPSequence m_varBindList;

    SNMPPDU(byte pduType, int requestID, int errorStatus, int errorIndex, SNMPSequence varBindList)
        throws SNMPBadValueException {
        super(pduType);
        m_requestID = requestID;
        m_errorStatus = errorStatus;
        m_errorIndex = errorIndex;
        m_varBindList = varBindList;
        addSNMPObject(new SNMPInteger(BER.INTEGER, BigInteger.valueOf(requestID)));
        addSNMPObject(new SNMPInteger(BER.INTEGER, BigInteger.valueOf(errorStatus)));
        addSNMPObject(new SNMPInteger(BER.INTEGER, BigInteger.valueOf(errorIndex)));
        addSNMPObject(varBindList);
    }

    /**
     * The PDU held by a decoded sequence carrying a PDU tag.
     */
    static SNMPPDU fromSequence(SNMPSequence sequence) throws SNMPBadValueException {
        if (sequence.size() != 4 || !(sequence.getSNMPObjectAt(0) instanceof SNMPInteger)
            || !(sequence.getSNMPObjectAt(1) instanceof SNMPInteger)
            || !(sequence.getSNMPObjectAt(2) instanceof SNMPInteger)
            || !(sequence.getSNMPObjectAt(3) instanceof SNMPSequence)) {
            throw new SNMPBadValueException("Malformed PDU");
        }
        return new SNMPPDU(sequence.getTag(), ((SNMPInteger) sequence.getSNMPObjectAt(0)).m_value.intValue(),
                           ((SNMPInteger) sequence.getSNMPObjectAt(1)).m_value.intValue(),
                           ((SNMPInteger) sequence.getSNMPObjectAt(2)).m_value.intValue(),
                           (SNMPSequence) sequence.getSNMPObjectAt(3));
    }

    public byte getPDUType() {
        return getTag();
    }

    int getRequestID() {
        return m_requestID;
    }

    int getErrorStatus() {
        return m_errorStatus;
    }

    int getErrorIndex() {
        return m_errorIndex;
    }

    public SNMPSequence getVarBindList() {
        return m_varBindList;
    }
}
