/*
 * Stand-in for edu.drexel.gicl.sevy.snmp.SNMPv1TrapPDU of the Drexel SNMP package (not served by any Maven
 * registry). This is a stand-in, not the original: own code written from the project's calls,
 * encoding SNMP messages with the ASN.1 basic encoding rules.
 */
package edu.drexel.gicl.sevy.snmp;

import java.math.BigInteger;

/**
 * An SNMPv1 Trap-PDU (RFC 1157): enterprise, agent address, generic and specific trap numbers,
 * time stamp and variable bindings.
 */
public class SNMPv1TrapPDU extends SNMPSequence {

    public SNMPv1TrapPDU(SNMPObjectIdentifier enterpriseOID, SNMPIPAddress agentAddress, int genericTrap,
                         int specificTrap, SNMPTimeTicks timestamp, SNMPSequence varBindList)
        throws SNMPBadValueException {
        super(BER.V1_TRAP);
        addSNMPObject(enterpriseOID);
        addSNMPObject(agentAddress);
        addSNMPObject(new SNMPInteger(BER.INTEGER, BigInteger.valueOf(genericTrap)));
        addSNMPObject(new SNMPInteger(BER.INTEGER, BigInteger.valueOf(specificTrap)));
        addSNMPObject(timestamp);
        addSNMPObject(varBindList);
    }
}
