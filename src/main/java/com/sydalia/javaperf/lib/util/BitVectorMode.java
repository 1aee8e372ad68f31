/*
 * Type-safe enumeration of four bit vector modes. Each constant registers itself by name in a
 * static map, which backs getByName. readResolve maps deserialized copies back to the canonical
 * constants.
 */
package com.sydalia.javaperf.lib.util;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BitVectorMode implements Serializable{

	private static final long serialVersionUID = 1L;

	private final String name;

	private final int index;
	
	/**
	 * This map must stay declared above the constants; static initializers run in textual order,
	 * and the constructors put into it.
	 */
	private static Map map = new HashMap();

	/** 
	 * Private constructor to prevent 
	 * anyone from creating other objects.
	 */
	private BitVectorMode(String name, int index) {
		this.name = name;
		this.index = index;
		
		map.put(name, this);
	}

	/**
	 * All available types of bit vector
	 * modes.
	 */
	public static final BitVectorMode OFF = new BitVectorMode("off", 0);
	public static final BitVectorMode EVERY_METHOD = new BitVectorMode("everyMethod", 1);
	public static final BitVectorMode TOP_LEVEL = new BitVectorMode("topLevel", 2);
	public static final BitVectorMode SERVICE_REQUEST = new BitVectorMode("serviceRequest", 3);
	
	/**
	 * List order (off, topLevel, everyMethod, serviceRequest) differs from index order, so do not
	 * use positions here as indexes.
	 */
	public static Collection values =  Collections.unmodifiableCollection(
				Arrays.asList(new Object[] {OFF, TOP_LEVEL, 
											EVERY_METHOD, 
											SERVICE_REQUEST}));

	/**
	 * Returns null for an unknown name, for example "none".
	 */
	public static BitVectorMode getByName(String name) {
		return (BitVectorMode) map.get(name);
	}

	public int getIndex() {
		return index;
	}
	
	public String getName() {
		return this.name;
	}
		
	public static Collection getValues() {
		return values;
	}
	
    /**
     * Swaps a deserialized object for the registered constant with the same name, so identity
     * comparison with == keeps working.
     */
    private Object readResolve() throws ObjectStreamException { 
        return getByName(name); 
    }

	public String toString() {
		return name;
	}
}
