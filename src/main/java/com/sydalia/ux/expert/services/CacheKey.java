package com.sydalia.ux.expert.services;

/**
 * Key of a cached data model: the data model class name, and the login user's id with the request
 * payload as the client sent it. Two keys are equal when both parts are equal.
 */
public class CacheKey {
	private final String className;
	private final String payload;

	public CacheKey(String className, String payload) {
		this.className = className;
		this.payload = payload;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CacheKey)) {
			return false;
		}
		CacheKey other = (CacheKey) obj;
		return equalStrings(className, other.className) && equalStrings(payload, other.payload);
	}

	private static boolean equalStrings(String a, String b) {
		return (a == null) ? (b == null) : a.equals(b);
	}

	@Override
	public int hashCode() {
		int result = (className == null) ? 0 : className.hashCode();
		return 31 * result + ((payload == null) ? 0 : payload.hashCode());
	}
}
