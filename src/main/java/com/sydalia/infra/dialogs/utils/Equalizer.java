/*
 * Decides whether two matched items count as equal; TrackChange uses it to tell unchanged elements
 * from updated ones.
 */
package com.sydalia.infra.dialogs.utils;

public interface Equalizer {

    public boolean equalize(Object o1, Object o2);
}
