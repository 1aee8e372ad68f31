/*
 * Holds one storage policy entry: an array identifier (symid) plus policy and tier names,
 * technology and RAID type codes and a capacity. The constructor sets only symid, and the other
 * fields stay null or 0 until their setters run. Ordering compares symid as a number, so lists of
 * policies can be sorted by array.
 */
package com.sydalia.storage.agent.tasks.objects;

public class StoragePolicy implements Comparable<StoragePolicy> {
	private String symid;
	private String policy_name;
	private String tier_name;
	private long tech_type;
	private long raid_type;
	private long capacity;

	public StoragePolicy(String symid) {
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

	/**
	 * @return the policy_name
	 */
	public String getPolicy_name() {
		return policy_name;
	}

	/**
	 * @param policy_name
	 *            the policy_name to set
	 */
	public void setPolicy_name(String policy_name) {
		this.policy_name = policy_name;
	}

	public String getTier_name() {
		return tier_name;
	}

	public void setTier_name(String tier_name) {
		this.tier_name = tier_name;
	}

	public long getTech_type() {
		return tech_type;
	}

	public void setTech_type(long tech_type) {
		this.tech_type = tech_type;
	}

	public long getRaid_type() {
		return raid_type;
	}

	public void setRaid_type(long raid_type) {
		this.raid_type = raid_type;
	}

	public long getCapacity() {
		return capacity;
	}

	public void setCapacity(long capacity) {
		this.capacity = capacity;
	}

	@Override
	public int compareTo(StoragePolicy arg0) {
		if (!(arg0 instanceof StoragePolicy)) {
			throw new ClassCastException("A StoragePolicy object expected.");
		}
		// Integer.valueOf parses the symid text, so a null or non-numeric symid on either side
		// throws NumberFormatException. Leading zeros don't matter: "0042" and "42" both parse to
		// 42.
		int tmp_symid = Integer.valueOf(arg0.getSymid());

		// The sign of the difference gives the order. For example, this symid "12" against "7"
		// returns 5, so this policy sorts after the other one.
		return Integer.valueOf(this.getSymid()) - tmp_symid;
	}

	@Override
	public String toString() {
		// Builds a multi-line text, with each field on its own line ending in a comma, except the
		// last.
		final StringBuilder builder = new StringBuilder();
		builder.append("StoragePolicy\n{\n");
		builder.append("symid=").append(symid).append(",\n");
		builder.append("policy_name=").append(policy_name).append(",\n");
		builder.append("tier_name=").append(tier_name).append(",\n");
		builder.append("tech_type=").append(tech_type).append(",\n");
		builder.append("raid_type=").append(raid_type).append(",\n");
		builder.append("capacitye=").append(capacity);
		builder.append("\n}\n");
		return builder.toString();
	}

}
