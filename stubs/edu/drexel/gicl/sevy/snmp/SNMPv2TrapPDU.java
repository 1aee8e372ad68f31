/*
 * Stand-in for edu.drexel.gicl.sevy.snmp.SNMPv2TrapPDU of the Drexel SNMP package (not served by any Maven
 * registry). This is a stand-in, not the original: own code written from the project's calls,
 * encoding SNMP messages with the ASN.1 basic encoding rules.
 */
package edu.drexel.gicl.sevy.snmp;

/**
 * An SNMPv2-Trap-PDU (RFC 3416): its bindings start with sysUpTime.0 and snmpTrapOID.0, followed
 * by the given bindings.
 */
public class SNMPv2TrapPDU extends SNMPPDU {

    private static final String SYS_UP_TIME = "1.3.6.1.2.1.1.3.0";
    private static final String SNMP_TRAP_OID = "1.3.6.1.6.3.1.1.4.1.0";

    public SNMPv2TrapPDU(SNMPTimeTicks sysUptime, SNMPObjectIdentifier snmpTrapOID, SNMPSequence varBindList)
        throws SNMPBadValueException {
        super(BER.V2_TRAP, 0, 0, 0, bindings(sysUptime, snmpTrapOID, varBindList));
    }

    private static SNMPSequence bindings(SNMPTimeTicks sysUptime, SNMPObjectIdentifier snmpTrapOID,
                                         SNMPSequence varBindList) throws SNMPBadValueException {
        SNMPVarBindList bindings = new SNMPVarBindList();
        bindings.addSNMPObject(new SNMPVariablePair(new SNMPObjectIdentifier(SYS_UP_TIME), sysUptime));
        bindings.addSNMPObject(new SNMPVariablePair(new SNMPObjectIdentifier(SNMP_TRAP_OID), snmpTrapOID));
        for (int i = 0; i < varBindList.size(); i++) {
            bindings.addSNMPObject(varBindList.getSNMPObjectAt(i));
        }
        return bindings;
    }
}
