/*
 * Stand-in for edu.drexel.gicl.sevy.snmp.SNMPObject of the Drexel SNMP package (not served by any Maven
 * registry). This is a stand-in, not the original: own code written from the project's calls,
 * encoding SNMP messages with the ASN.1 basic encoding rules.
 */
package edu.drexel.gicl.sevy.snmp;

/**
 * A value of one SNMP (ASN.1) type.
 */
public abstract class SNMPObject {

    /**
     * The BER encoding: tag, length and contents.
     */
    abstract byte[] getBEREncoding();

    /**
     * The value as text.
     */
    @Override
    public abstract String toString();
}
