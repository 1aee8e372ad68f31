/*
 * Stand-in for edu.drexel.gicl.sevy.snmp.SNMPTimeTicks of the Drexel SNMP package (not served by any Maven
 * registry). This is a stand-in, not the original: own code written from the project's calls,
 * encoding SNMP messages with the ASN.1 basic encoding rules.
 */
package edu.drexel.gicl.sevy.snmp;

import java.math.BigInteger;

/**
 * TimeTicks: hundredths of a second, counted modulo 2^32 as the type requires.
 */
public class SNMPTimeTicks extends SNMPInteger {

    public SNMPTimeTicks(long hundredths) {
        super(BER.TIME_TICKS, BigInteger.valueOf(hundredths & 0xFFFFFFFFL));
    }
}
