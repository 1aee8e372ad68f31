package com.sydalia.insight.agents.collector.virtualization.statistics;

/**
 * A performance counter that is reported: its name (group.name.rollup), the entity type it is
 * collected for, its id on the center, the column it is reported in and its unit.
 */
public class PerfCounter {

	/**
	 * The entity types counters are collected for; the names are the managed object types of
	 * the center.
	 */
	public enum Type {
		VirtualMachine,
		HostSystem
	}

	/**
	 * The units of measure of the counters; the names are the unit keys of the center.
	 */
	public enum Unit {
		percent,
		kiloBytes,
		megaBytes,
		megaHertz,
		number,
		microsecond,
		millisecond,
		second,
		kiloBytesPerSecond,
		megaBytesPerSecond,
		watt,
		joule,
		teraBytes,
		celsius,
		nanosecond
	}

	private final String name;
	private final Type type;
	private final int id;
	private final String column;
	private final Unit unit;

	public PerfCounter(String name, Type type, int id, String column, Unit unit) {
		this.name = name;
		this.type = type;
		this.id = id;
		this.column = column;
		this.unit = unit;
	}

	public String getName() {
		return name;
	}

	public String getColumn() {
		return column;
	}

	public Unit getUnit() {
		return unit;
	}
}
