/*
 * Wraps an array's id string as a serializable key whose equality, hash and ordering all rest on
 * that one string.
 */
package com.sydalia.storage.agent.repository.objects;

import java.io.Serializable;

public class ArrayId extends BasicObject implements Comparable<ArrayId>, Serializable {

	private static final long serialVersionUID = 1L;
	
	private String arrayId;
	
	public ArrayId(String arrayId) {
		this.arrayId = arrayId;
	}
	
	public String getArrayIdString(){
		return arrayId;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ArrayId))
			return false;

		// The wrapped string must be non-null, or this throws NullPointerException.
		return (arrayId.equals(((ArrayId)obj).getArrayIdString()));
	}
	
	public int hashCode(){
		// Equal ids give equal "ArrayId "-prefixed text, so the hash agrees with equals.
		return toString().hashCode();
	}

	@Override
	public int compareTo(ArrayId o) {
		if (equals(o))
			return 0;
		
		// Every text shares the same prefix, so this orders just as the bare id strings would.
		return toString().compareTo(o.toString());
	}
	
	public String toString() {
		return new StringBuilder().append("ArrayId ").append(arrayId).toString();
	}
}
