package com.sydalia.ifweb.filterControl;

/**
 * Holds a header name, a collection type and a collection value. toString renders them as
 * name:type=value, for example "user-defined-transaction-name:dom-element=x".
 */
public class CustomHeader {
	private String name;
	private String collectionType;
	private String collectionVal;
	
	public CustomHeader(String name, String collectionType, String collectionVal) {
		super();
		this.name = name;
		this.collectionType = collectionType;
		this.collectionVal = collectionVal;
	}
	
	public String toString() {
		return this.name  + ":" + this.collectionType + "=" +
				this.collectionVal;
	}

	public String getCollectionType() {
		return collectionType;
	}

	public String getCollectionVal() {
		return collectionVal;
	}

	public String getName() {
		return name;
	}

	
}
