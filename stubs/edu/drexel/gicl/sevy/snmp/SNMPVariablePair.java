/*
 * Stand-in for edu.drexel.gicl.sevy.snmp.SNMPVariablePair of the Drexel SNMP package (not served by any Maven
 * registry). This is a stand-in, not the original: own code written from the project's calls,
 * encoding SNMP messages with the ASN.1 basic encoding rules.
 */
package edu.drexel.gicl.sevy.snmp;

/**
 * A variable binding: an OID and its value.
 */
public class SNMPVariablePair extends SNMPSequence {

    public SNMPVariablePair(SNMPObjectIdentifier oid, SNMPObject value) throws SNMPBadValueException {
        addSNMPObject(oid);
        addSNMPObject(value);
    }
}
