package com.sydalia.insight.shared;

import com.sydalia.shared.util.hash.ConsistentHashValue;

/**
 * The 64-bit hash of InSight keys (colors, root ids, dimension ids). It is the consistent hash
 * value of the product, so a key gets the same hash in every run and on every server.
 */
public final class Hashing {

    /**
     * Not instantiable; the class only groups static methods.
     */
    private Hashing() {
    }

    /**
     * @param key the key text.
     * @return the 64-bit hash of the key; 0 for null or empty text.
     */
    public static long hashKey(String key) {
        return ConsistentHashValue.getHashValue(key);
    }
}
