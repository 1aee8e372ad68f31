/*
 * Stand-in for edu.drexel.gicl.sevy.snmp.SNMPBadValueException of the Drexel SNMP package (not served by any Maven
 * registry). This is a stand-in, not the original: own code written from the project's calls,
 * encoding SNMP messages with the ASN.1 basic encoding rules.
 */
package edu.drexel.gicl.sevy.snmp;

/**
 * A value that cannot be used or encoded as the SNMP type asked for.
 */
public class SNMPBadValueException extends Exception {

    private static final long serialVersionUID = 1L;

    public SNMPBadValueException(String message) {
        super(message);
    }
}
