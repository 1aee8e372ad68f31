/*
 * Holds a mutable long counter that starts at 1 by default. Equality and the hash code follow the
 * current value, so incrementing the counter also changes its hash.
 */
package com.sydalia.insight.tac;

public class LightLong {
	private long value;
	
	public LightLong() {
		this.value = 1;
	}
	
	public LightLong(long value) {
		this.value = value;
	}
	
	public void incrementValue() {
		this.value++;
	}
	
	public long getValue(){
		return this.value;
	}
	
	public int hashCode() {
		return (int)(this.value ^ (this.value >> 32));
	}

	public boolean equals(Object anotherLightLong) {
		long thisVal = this.value;
		long anotherVal = ((LightLong)anotherLightLong).getValue();
		if (thisVal == anotherVal)
			return true;
		else
			return false;
	}
}
