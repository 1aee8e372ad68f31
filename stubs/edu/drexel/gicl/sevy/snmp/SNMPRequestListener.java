/*
 * Stand-in for edu.drexel.gicl.sevy.snmp.SNMPRequestListener of the Drexel SNMP package (not served by any Maven
 * registry). This is a stand-in, not the original: own code written from the project's calls,
 * encoding SNMP messages with the ASN.1 basic encoding rules.
 */
package edu.drexel.gicl.sevy.snmp;

/**
 * Answers the requests that an SNMPv1AgentInterface receives.
 */
public interface SNMPRequestListener {

    /**
     * Answers a get or set request: the variable pairs (OID, value) this listener answers for, or
     * null when it answers for none.
     */
    SNMPSequence processRequest(SNMPPDU requestPDU, String communityName) throws SNMPGetException, SNMPSetException;

    /**
     * Answers a get-next request: for each requested OID this listener answers for, a pair of
     * the requested OID and the pair (next OID, value); null when it answers for none.
     */
    SNMPSequence processGetNextRequest(SNMPPDU requestPDU, String communityName) throws SNMPGetException;
}
