package com.sydalia.insight.tac;

/**
 * A mutable int counter, e.g. for counting the appearances of a line. Its equality and hash
 * depend on value, so it must not be changed while it is a map key.
 */
public class LightInteger {
	private int value;
	
	public LightInteger(int value) {
		this.value = value;
	}
	
	public void incrementValue() {
		this.value++;
	}
	
	public void decrementValue() {
		this.value--;
	}
	
	public int getValue(){
		return this.value;
	}
	
	public int hashCode() {
		return this.value;
	}

	public boolean equals(Object anotherLightInteger) {
		return (anotherLightInteger instanceof LightInteger) &&
			(this.value == ((LightInteger)anotherLightInteger).getValue());
	}
}
