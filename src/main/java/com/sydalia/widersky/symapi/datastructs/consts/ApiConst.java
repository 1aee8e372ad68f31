package com.sydalia.widersky.symapi.datastructs.consts;

/**
 * Base of the SYMAPI and CLARAPI value types: a named number as the native API uses it.
 */
public abstract class ApiConst {
	private final String name;
	private final long value;

	protected ApiConst(String name, long value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * The number the native API uses for this value.
	 */
	public long getLong() {
		return value;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name + "(" + value + ")";
	}

	/**
	 * The constant among values that holds the given number, or null when none does.
	 */
	protected static <T extends ApiConst> T find(T[] values, long value) {
		for (T constant : values) {
			if (constant.getLong() == value) {
				return constant;
			}
		}
		return null;
	}
}
