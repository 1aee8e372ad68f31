/*
 * Statistics record for a physical host, bound to the host statistics table and its fixed column
 * list. The column order is the record layout. The base record builder fills the first three
 * positions with the timestamp, minutes count and instance id. It fills every later column from
 * the collected values by name, so reordering or renaming entries here changes which value lands
 * in which column.
 */
package com.sydalia.insight.agents.collector.virtualization.statistics;

public class HostStatistics extends  VirtStatistics {
	public final static String TABLE = "PW_VMPS_PHYSICAL_SERVER_STAT_S";

	public final static String CPU_COUNT_COLUMN = "VMPS_CPU_COUNT_AVG";

	public final static String[] COLUMNS = {
			"VMPS_TIMESTAMP",
			"VMPS_MINUTES_COUNT_SUM",
			"VMPS_PWII_INSTANCE_ID",
			"VMPS_CPU_USAGE_AVG",
			"VMPS_CPU_COUNT_AVG",
			"VMPS_MEM_ACTIVE_AVG",
			"VMPS_MEM_CONSUMED_AVG",
			"VMPS_MEM_OVERHEAD_AVG",
			"VMPS_MEM_SWAPIN_AVG",
			"VMPS_MEM_SWAPIN_RATE_AVG",
			"VMPS_MEM_SWAPOUT_AVG",
			"VMPS_MEM_SWAPOUT_RATE_AVG",
			"VMPS_MEM_SWAPPED_AVG",
			"VMPS_MEM_SWAPUSED_AVG",
			"VMPS_MEM_USAGE_AVG",
			"VMPS_NET_DROPPED_RX_SUM",
			"VMPS_NET_DROPPED_TX_SUM",
			"VMPS_NET_USAGE_AVG",
			"VMPS_DISK_DEVICE_LATENCY_AVG",
			"VMPS_DISK_KERNEL_LATENCY_AVG",
			"VMPS_DISK_QUEUE_LATENCY_AVG",
			"VMPS_DISK_MAX_LATENCY_AVG",
			"VMPS_DISK_USAGE_AVG"
	};

	public HostStatistics(String machineName, long samplingTime) {
		super(machineName, samplingTime);
	}

	public String getTableSTS() {
		return TABLE;
	}

	public String getCPUCountColumn() {
		return CPU_COUNT_COLUMN;
	}

	@Override
	protected String[] getTableColumnsSTS() {
		return COLUMNS;
	}
}
