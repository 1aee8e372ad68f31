/*
 * Cache key that wraps a comparable value and carries its creation time, last usage time and a
 * usage rating. Equality, hashing and natural ordering all depend only on the wrapped value. The
 * timestamps and rating can therefore change while the key sits in a map without moving it.
 * ItemsLimitedCache raises or lowers the rating, and CacheKeyRatingComparator uses it to pick
 * eviction order.
 */
package com.sydalia.db.collector.shared.cache;

import com.sydalia.db.collector.shared.i3.util.Util;

import java.util.Date;

public class CacheKey<K extends Comparable> implements Comparable<CacheKey> {

	private long creationTime;
	private long lastUsageTime;
	private Comparable value;
	/**
	 * Starts at 1 and can drop to zero or below, because decreaseRating has no floor.
	 */
	private long rating = 1;

	public CacheKey(Comparable<K> value) {
		creationTime = Util.getI3CurrenTime();
		lastUsageTime = creationTime;
		this.value = value;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public long getLastUsageTime() {
		return lastUsageTime;
	}

	public long getRating() {
		return rating;
	}

	public Comparable<K> getValue() {
		return value;
	}

	public void setLastUsageTime(long lastUsageTime) {
		this.lastUsageTime = lastUsageTime;
	}
	
	public void increaseRating() {
		rating++;
	}
	
	public void decreaseRating() {
		rating--;
	}

	/**
	 * Only the wrapped value counts, so two keys with different ratings or times are equal when
	 * their values are equal.
	 */
	@Override
	public boolean equals(Object other){
		if (!(other instanceof CacheKey)){
			return false;
		}
		return(value.equals(((CacheKey) other).getValue()));
	}

	@Override
	public int hashCode(){
		return value.hashCode();
	}

	@Override
	public int compareTo(CacheKey other) {
		return(value.compareTo(other.getValue()));

	}

	@Override
	public String toString() {
		String returnVal = "Key=" + value.toString() + " created at " + new Date(creationTime).toString()
				+ " last used at " + new Date(lastUsageTime).toString()
				+ " Rating=" + getRating() + " times";
		return returnVal;
	}
}
