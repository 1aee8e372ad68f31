/*
 * Holds one storage pool entry: an array identifier (symid), a pool name, a technology code, and
 * several configuration and capacity limits as longs. The constructor sets only symid, and every
 * other field stays null or 0 until its setter is called. compareTo orders pools by symid read as
 * an integer, which lets pools from several arrays be sorted together.
 */
package com.sydalia.storage.agent.tasks.objects;

public class StoragePool implements Comparable<StoragePool> {
	private String symid;
	private String pool_name;
	private long tech_type;
	private long data_device_no_max;
	private long configuration;
	private long mb_max;
	private long mb_used_max;
	private long over_substiption_max;

	public StoragePool(String symid) {
		this.symid = symid;
	}

	/**
	 * @return the symid
	 */
	public String getSymid() {
		return symid;
	}

	/**
	 * @param symid
	 *            the symid to set
	 */
	public void setSymid(String symid) {
		this.symid = symid;
	}

	public long getTech_type() {
		return tech_type;
	}

	public void setTech_type(long tech_type) {
		this.tech_type = tech_type;
	}

	public String getPool_name() {
		return pool_name;
	}

	public void setPool_name(String pool_name) {
		this.pool_name = pool_name;
	}

	public long getData_device_no_max() {
		return data_device_no_max;
	}

	public void setData_device_no_max(long data_device_no_max) {
		this.data_device_no_max = data_device_no_max;
	}

	public long getConfiguration() {
		return configuration;
	}

	public void setConfiguration(long configuration) {
		this.configuration = configuration;
	}

	public long getMb_max() {
		return mb_max;
	}

	public void setMb_max(long mb_max) {
		this.mb_max = mb_max;
	}

	public long getMb_used_max() {
		return mb_used_max;
	}

	public void setMb_used_max(long mb_used_max) {
		this.mb_used_max = mb_used_max;
	}

	public long getOver_substiption_max() {
		return over_substiption_max;
	}

	public void setOver_substiption_max(long over_substiption_max) {
		this.over_substiption_max = over_substiption_max;
	}

	@Override
	public int compareTo(StoragePool arg0) {
		if (!(arg0 instanceof StoragePool)) {
			throw new ClassCastException("A StoragePolicy object expected.");
		}
		// Both symids go through Integer.valueOf, so a null or non-numeric symid on either side
		// throws NumberFormatException instead of returning an order. Text that differs only in
		// leading zeros, such as "007" and "7", compares equal.
		int tmp_symid = Integer.valueOf(arg0.getSymid());

		// A negative, zero or positive difference means before, same or after. For example, "3"
		// against "10" returns -7, so this pool sorts first.
		return Integer.valueOf(this.getSymid()) - tmp_symid;
	}

	@Override
	public String toString() {
		// Writes one field per line between braces, with no trailing comma after the last field.
		final StringBuilder builder = new StringBuilder();
		builder.append("StoragePolicy\n{\n");
		builder.append("symid=").append(symid).append(",\n");
		builder.append("pool_name=").append(pool_name).append(",\n");
		builder.append("tech_type=").append(tech_type).append(",\n");
		builder.append("data_device_no_max=").append(data_device_no_max)
				.append(",\n");
		builder.append("configuration=").append(configuration).append(",\n");
		builder.append("mb_max=").append(mb_max).append(",\n");
		builder.append("mb_used_max=").append(mb_used_max).append(",\n");
		builder.append("over_substiption_max=")
				.append(over_substiption_max);
		builder.append("\n}\n");
		return builder.toString();
	}
}
