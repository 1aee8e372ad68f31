package com.sydalia.insight.tac;

import java.io.Serializable;
import java.util.HashMap;

// This class allows serialization of the hash conversion data of the 
// HashConvertFiles object which is used to save a hashmap copy on file.

class JHDoubleBuffer implements Serializable {
	/**
	 * Index 0 and 1; writableHashMap always holds 0 or 1 as used by HashConvertFiles.
	 */
	private HashMap[] hashMapArray = {new HashMap(),new HashMap()};
	private int writableHashMap = 0;
	
	public HashMap[] getHashMapArray() {
		return hashMapArray;
	}
	
	public int getWritableHashMap() {
		return writableHashMap;
	}

	public void setWritableHashMap(int i) {
		writableHashMap = i;
	}
}
