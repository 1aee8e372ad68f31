/*
 * Part of the stand-in for the Drexel SNMP package edu.drexel.gicl.sevy.snmp (not served by any
 * Maven registry): own helper for the ASN.1 basic encoding rules, not a class of the original.
 */
package edu.drexel.gicl.sevy.snmp;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * Encoding and decoding of BER tag-length-value items, and of whole SNMP messages.
 */
final class BER {

    static final byte INTEGER = 0x02;
    static final byte OCTET_STRING = 0x04;
    static final byte NULL = 0x05;
    static final byte OBJECT_IDENTIFIER = 0x06;
    static final byte SEQUENCE = 0x30;
    static final byte IP_ADDRESS = 0x40;
    static final byte COUNTER32 = 0x41;
    static final byte GAUGE32 = 0x42;
    static final byte TIME_TICKS = 0x43;
    static final byte COUNTER64 = 0x46;
    static final byte NO_SUCH_OBJECT = (byte) 0x80;
    static final byte END_OF_MIB_VIEW = (byte) 0x82;
    static final byte GET_REQUEST = (byte) 0xA0;
    static final byte GET_NEXT_REQUEST = (byte) 0xA1;
    static final byte RESPONSE = (byte) 0xA2;
    static final byte SET_REQUEST = (byte) 0xA3;
    static final byte V1_TRAP = (byte) 0xA4;
    static final byte V2_TRAP = (byte) 0xA7;

    private BER() {
    }

    static byte[] tlv(byte tag, byte[] contents) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(contents.length + 6);
        out.write(tag);
        int length = contents.length;
        if (length < 0x80) {
            out.write(length);
        }
        else {
            byte[] lengthBytes = BigInteger.valueOf(length).toByteArray();
            int start = lengthBytes[0] == 0 ? 1 : 0;
            out.write(0x80 | (lengthBytes.length - start));
            out.write(lengthBytes, start, lengthBytes.length - start);
        }
        out.write(contents, 0, contents.length);
        return out.toByteArray();
    }

    /**
     * The SNMP message SEQUENCE { version, community, pdu }.
     */
    static byte[] encodeMessage(int version, String community, SNMPObject pdu) throws SNMPBadValueException {
        SNMPSequence message = new SNMPSequence();
        message.addSNMPObject(new SNMPInteger(INTEGER, BigInteger.valueOf(version)));
        message.addSNMPObject(new SNMPOctetString(community));
        message.addSNMPObject(pdu);
        return message.getBEREncoding();
    }

    /**
     * Decodes the item starting at pos[0] and moves pos[0] past it.
     */
    static SNMPObject decode(byte[] data, int[] pos, int end) throws SNMPBadValueException {
        if (pos[0] + 2 > end) {
            throw new SNMPBadValueException("Truncated BER item");
        }
        byte tag = data[pos[0]++];
        int length = data[pos[0]++] & 0xFF;
        if (length >= 0x80) {
            int count = length & 0x7F;
            if (count == 0 || count > 4 || pos[0] + count > end) {
                throw new SNMPBadValueException("Bad BER length");
            }
            length = 0;
            for (int i = 0; i < count; i++) {
                length = (length << 8) | (data[pos[0]++] & 0xFF);
            }
        }
        if (length < 0 || pos[0] + length > end) {
            throw new SNMPBadValueException("Truncated BER item");
        }
        int start = pos[0];
        int stop = start + length;
        byte[] contents = new byte[length];
        System.arraycopy(data, start, contents, 0, length);
        SNMPObject result;
        switch (tag) {
            case INTEGER:
            case COUNTER32:
            case GAUGE32:
            case COUNTER64:
                result = new SNMPInteger(tag, length == 0 ? BigInteger.ZERO : new BigInteger(contents));
                break;
            case TIME_TICKS:
                result = new SNMPTimeTicks(length == 0 ? 0 : new BigInteger(contents).longValue());
                break;
            case OCTET_STRING:
                result = new SNMPOctetString(contents);
                break;
            case NULL:
            case NO_SUCH_OBJECT:
            case END_OF_MIB_VIEW:
                result = new SNMPNull(tag);
                break;
            case OBJECT_IDENTIFIER:
                result = SNMPObjectIdentifier.decode(contents);
                break;
            case IP_ADDRESS:
                result = new SNMPIPAddress(contents);
                break;
            case SEQUENCE:
            case GET_REQUEST:
            case GET_NEXT_REQUEST:
            case RESPONSE:
            case SET_REQUEST: {
                SNMPSequence sequence = new SNMPSequence(tag);
                pos[0] = start;
                while (pos[0] < stop) {
                    sequence.addSNMPObject(decode(data, pos, stop));
                }
                result = tag == SEQUENCE ? sequence : SNMPPDU.fromSequence(sequence);
                break;
            }
            default:
                throw new SNMPBadValueException("Unsupported BER tag 0x" + Integer.toHexString(tag & 0xFF));
        }
        pos[0] = stop;
        return result;
    }
}
