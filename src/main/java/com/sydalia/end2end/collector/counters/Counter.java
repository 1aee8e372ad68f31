/*
 * Keeps a mutable long tally with a description and ID, and can check it against other counters
 * whose values should sum to it. Callers change the value with inc, add or setValue; validate then
 * sums the linked counters and compares, and toString renders it for dumps.
 */
package com.sydalia.end2end.collector.counters;

import com.sydalia.end2end.shared.E2EConstants;

import java.util.ArrayList;
import java.util.List;

public class Counter {
	
	private long value;
	private String desc;
	private int ID;
	//list of 'equal' attributes, describing their sum, which is supposed to equal this attribute.
	private ArrayList<Counter> equalsCountersList;
	/**
	 * Stays 0 in this class, so validate passes only on an exact match.
	 */
	private int gapAllowed = 0;
	
	public Counter(int ID, String desc){
		this.ID = ID;
		this.desc = desc;
	}
	
	public Counter(int ID, String desc, List<Counter> equalsCountersList){
		this(ID, desc);
		// Copies the caller's list, so later changes to that list do not affect this counter.
		this.equalsCountersList = new ArrayList<Counter>(equalsCountersList);
	}
	
	public void inc(){
		this.value = value + 1;
	}
	
	public void add(long num){
		value = value + num;
	}
	
	public void setValue(long setValue){
		this.value = setValue;
	}
	
	public long value(){
		return value;
	}
	
	public boolean validate(){
		long sum = 0;
		for(Counter counter : equalsCountersList){
			sum += counter.value();
		}
		return Math.abs(sum - value) <= gapAllowed;
	}
	
	public void addEqualsCounter(Counter c){
		if(equalsCountersList == null){
			equalsCountersList = new ArrayList<Counter>();
		}
		equalsCountersList.add(c);
	}
	
	public int getID(){
		return ID;
	}
	
	public String toString(){
		return E2EConstants.NEW_LINE_STR + "counter '" + desc+"' = '"+value+"'";
	}

	/**
	 * Print this counter value and description including padding.
	 * @param descPadding
	 * @return the formatted String 
	 */
	public String toString(int descPadding) {
		// Left-justifies desc to descPadding characters, e.g. width 6 turns "ok" into "ok    ".
		String paddedDesc = String.format("%1$-" + descPadding + "s", desc);
		return E2EConstants.NEW_LINE_STR + "counter "+paddedDesc+" = "+value;
	}

	public String getDesc() {
		return desc;
	} 
}
