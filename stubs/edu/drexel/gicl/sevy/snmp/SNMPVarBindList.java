/*
 * Stand-in for edu.drexel.gicl.sevy.snmp.SNMPVarBindList of the Drexel SNMP package (not served by any Maven
 * registry). This is a stand-in, not the original: own code written from the project's calls,
 * encoding SNMP messages with the ASN.1 basic encoding rules.
 */
package edu.drexel.gicl.sevy.snmp;

/**
 * A list of variable bindings.
 */
public class SNMPVarBindList extends SNMPSequence {

    /**
     * Adds a binding: a sequence of an OID and a value.
     */
    @Override
    public void addSNMPObject(SNMPObject item) throws SNMPBadValueException {
        if (!(item instanceof SNMPSequence) || ((SNMPSequence) item).size() != 2
            || !(((SNMPSequence) item).getSNMPObjectAt(0) instanceof SNMPObjectIdentifier)) {
            throw new SNMPBadValueException("A variable binding list holds (OID, value) pairs only");
        }
        super.addSNMPObject(item);
    }
}
