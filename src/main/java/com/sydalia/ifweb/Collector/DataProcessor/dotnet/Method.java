/*
 * Mutable holder for one timed call's name, type, total, minimum and maximum time, and invocation
 * count. GlobalData uses the setters to fold later occurrences with the same name into the first
 * one. toString leaves out the minimum and maximum.
 */
package com.sydalia.ifweb.Collector.DataProcessor.dotnet;

public class Method {

	private String name;
	private String type;
	private double totalTime;
	/**
	 * This is zero when GlobalData builds the object from a nested call or SQL element, since
	 * those elements give no minimum.
	 */
	private double min;
	private double max;
	private int invocations;

	public Method(String name, String type, double totalTime, double min,
			double max, int invocations) {
		super();
		this.name = name;
		this.type = type;
		this.totalTime = totalTime;
		this.min = min;
		this.max = max;
		this.invocations = invocations;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public double getTotalTime() {
		return totalTime;
	}

	public int getInvocations() {
		return invocations;
	}

	public void setTotalTime(double totalTime) {
		this.totalTime = totalTime;
	}

	public void setInvocations(int invocations) {
		this.invocations = invocations;
	}

	public double getMaxTime() {
		return max;
	}

	public void setMaxTime(double max) {
		this.max = max;
	}
	
	public double getMinTime() {
		return min;
	}

	public void setMinTime(double min) {
		this.min = min;
	}

	@Override
	public String toString() {
		return type + ": {" + "name=" + name + ", totalTime=" + totalTime
				+ ", invocations=" + invocations + '}';
	}
}
