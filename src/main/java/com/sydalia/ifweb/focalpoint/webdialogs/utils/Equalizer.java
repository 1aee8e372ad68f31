package com.sydalia.ifweb.focalpoint.webdialogs.utils;

/**
 * Methods defined in children of this interface compare two objects
 * to decide if they are the same in the content equals sense, and
 * not in the instance equals sense.
 */

public interface Equalizer
{
    /**
     * True when the two objects hold the same content.
     */
    public boolean equalize(Object o1, Object o2);
}
