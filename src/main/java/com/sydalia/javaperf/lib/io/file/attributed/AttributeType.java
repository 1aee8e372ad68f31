/*
 * Registry of the known attribute kinds, each pairing a name and an integer tag with the reader
 * that decodes it. Equality and hashing go by tag alone, so two types with the same tag count as
 * equal, and lookup works by name or by tag over the fixed list of values.
 */
package com.sydalia.javaperf.lib.io.file.attributed;

import com.sydalia.javaperf.lib.io.file.attributed.property.PropertyAttribute;
import com.sydalia.javaperf.lib.io.file.attributed.stream.StreamAttribute;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class AttributeType {

    private AttributeType(final String name, final int tag, final AttributeReader attributeReader) {
	this.name = name;
	this.tag = tag;
	this.attributeReader = attributeReader;
    }

    // Java

    public int hashCode() {
	return tag;
    }

    public boolean equals(final Object that) {
	if (that instanceof AttributeType) {
	    return equals((AttributeType)that);
	}
	// Any other kind of object falls back to identity equality, so it never equals a type.
	return super.equals(that);
    }

    protected final boolean equals(final AttributeType that) {
	if (that == this) { 
	    return true;
	}
	if (that == null) { 
	    return false;
	}
	return matchesByTag(that.tag);
    }

    // match

    public boolean matchesByName(final String name) {
	// The reference check first lets a null name match only a type whose name is null.
	return (name == this.name) || ((name != null) && name.equals(this.name));
    }

    public boolean matchesByTag(final int tag) {
	return (tag == this.tag);
    }

    // find

    public static AttributeType findByName(final String name) {
	AttributeType value = null;

	for (Iterator icandidate = values.iterator(); (value == null) && icandidate.hasNext(); ) {

	    AttributeType candidate = (AttributeType)icandidate.next();

	    if ((candidate != null) && candidate.matchesByName(name)) {
		value = candidate;
	    }
	}

	return value;
    }

    /**
     * Tags 0 and 1 equal their indexes here, so the direct lookup succeeds; the linear search only
     * matters if a tag stops matching its position, and an unknown tag returns null.
     */
    public static AttributeType findByTag(final int tag) {
	if ((tag >= 0) && (tag < values.size())) {
	    /*
	     * We usually expect the tag to represent the index of its entry in
	     * [values].
	     */
	    AttributeType candidate = (AttributeType)values.get(tag);

	    if ((candidate != null) && candidate.matchesByTag(tag)) {
		return candidate;
	    }
	}

	/* Fall back to a linear search. */
	AttributeType value = null;

	for (Iterator icandidate = values.iterator(); (value == null) && icandidate.hasNext(); ) {

	    AttributeType candidate = (AttributeType)icandidate.next();

	    if ((candidate != null) && candidate.matchesByTag(tag)) {
		value = candidate;
	    }
	}

	return value;
    }

    // get

    public String getName() {
	return name;
    }

    public int getTag() {
	return tag;
    }

    public AttributeReader getAttributeReader() {
	return attributeReader;
    }

    public String toString() {
	return name;
    }

    // values

    public static final AttributeType PROPERTY_ATTRIBUTE = new AttributeType("PROPERTY_ATTRIBUTE", 0, PropertyAttribute.getAttributeReader());
    public static final AttributeType STREAM_ATTRIBUTE = new AttributeType("STREAM_ATTRIBUTE", 1, StreamAttribute.getAttributeReader());

    /**
     * Declared after the constants because static fields initialise in textual order; placed
     * earlier the list would hold nulls.
     */
    private static final List values = Arrays.asList(new AttributeType[] {
        PROPERTY_ATTRIBUTE,
	STREAM_ATTRIBUTE,
    });

    private final String name;
    private final int tag;
    private final AttributeReader attributeReader;
}
