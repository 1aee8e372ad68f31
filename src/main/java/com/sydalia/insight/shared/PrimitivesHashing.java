package com.sydalia.insight.shared;

/**
 * Builds one 64-bit hash key out of a sequence of values (strings and numbers), e.g. the
 * identifiers of a record. The key depends on the values and on their order (64-bit FNV-1a over
 * the bytes of the values).
 */
public class PrimitivesHashing {

    private static final long FNV_OFFSET_BASIS = 0xcbf29ce484222325L;

    private static final long FNV_PRIME = 0x100000001b3L;

    private long m_hashKey = FNV_OFFSET_BASIS;

    /**
     * Adds a string; a null string is added as an empty one. Each string ends with a separator,
     * so "ab","c" and "a","bc" give different keys.
     */
    public void add(String value) {
        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                addBytes(value.charAt(i), 2);
            }
        }
        addBytes(0xFFFF, 2);
    }

    public void add(long value) {
        addBytes(value, 8);
    }

    public void add(int value) {
        addBytes(value, 4);
    }

    /**
     * @return the hash key of the values added so far.
     */
    public long getHashKey() {
        return m_hashKey;
    }

    /**
     * Adds the given number of low bytes of the value, the most significant first.
     */
    private void addBytes(long value, int byteCount) {
        for (int i = byteCount - 1; i >= 0; i--) {
            m_hashKey ^= (value >>> (i * 8)) & 0xFF;
            m_hashKey *= FNV_PRIME;
        }
    }
}
