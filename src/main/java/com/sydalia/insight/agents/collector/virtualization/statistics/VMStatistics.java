/*
 * Statistics record for a virtual machine, bound to the VM statistics table. After the three
 * leading fields every record has, it writes the VM's own I3 instance id in the fourth column. Its
 * ids are resolved separately: the machine name is the host's name, and the VM name is looked up
 * on its own.
 */
package com.sydalia.insight.agents.collector.virtualization.statistics;

import com.sydalia.insight.agents.collector.virtualization.inventory.InventoryManager;

import java.util.Iterator;

public class VMStatistics extends  VirtStatistics {
	public final static String TABLE = "PW_VMST_VM_STAT_S";

	public final static String CPU_COUNT_COLUMN = "VMST_CPU_COUNT_AVG";

	public final static String[] COLUMNS = {
			"VMST_TIMESTAMP",
			"VMST_MINUTES_COUNT_SUM",
			"VMST_PWII_INSTANCE_ID",
			"VMST_VM_INSTANCE_ID",
			"VMST_CPU_WAIT_SUM",
			"VMST_CPU_READY_SUM",
			"VMST_CPU_SYSTEM_SUM",
			"VMST_CPU_USED_SUM",
			"VMST_CPU_SWAPWAIT_SUM",
			"VMST_CPU_USAGE_AVG",
			"VMST_CPU_COUNT_AVG",
			"VMST_MEM_ACTIVE_AVG",
			"VMST_MEM_CONSUMED_AVG",
			"VMST_MEM_OVERHEAD_AVG",
			"VMST_MEM_SHARED_AVG",
			"VMST_MEM_SHAREDCOMMON_AVG",
			"VMST_MEM_SWAPIN_AVG",
			"VMST_MEM_SWAPIN_RATE_AVG",
			"VMST_MEM_SWAPOUT_AVG",
			"VMST_MEM_SWAPOUT_RATE_AVG",
			"VMST_MEM_SWAPPED_AVG",
			"VMST_MEM_USAGE_AVG",
			"VMST_NET_DROPPED_RX_SUM",
			"VMST_NET_DROPPED_TX_SUM",
			"VMST_NET_USAGE_AVG",
			"VMST_DISK_DEVICE_LATENCY_AVG",
			"VMST_DISK_KERNEL_LATENCY_AVG",
			"VMST_DISK_QUEUE_LATENCY_AVG",
			"VMST_DISK_MAX_LATENCY_AVG",
			"VMST_DISK_USAGE_AVG"
	};

	protected String VMname;
	protected long VMId;

	public VMStatistics(String machineName, long samplingTime, String VMname) {
		super(machineName, samplingTime);
		this.VMname = VMname;
	}

	@Override
	protected void appendNonStatisticFields(StringBuilder sb, Iterator<String> iter) {
		// Writes the VM id, then consumes the fourth column name so the base loop starts at the
		// first statistics column. Without the next() call, the VM id column would also receive a
		// looked-up value (0.0), and every later value would be shifted by one line.
		sb.append(VMId).append("\n");
		iter.next();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(super.toString());
		return sb.append (" / " + VMname).toString();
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
	
	
	public String getVM() {
		return VMname;
	}

	public void setVM(String vm) {
		this.VMname = vm;
	}
	
	public long getVMId() {
		return VMId;
	}

	public void setVMId(long vmId) {
		this.VMId = vmId;
	}

	@Override
	public boolean setIDs(InventoryManager inventory) throws Exception {
		boolean retVal = super.setIDs(inventory);
		this.VMId = inventory.retrieveI3InstanceIdByName(VMname);
		// The record counts as usable when either id is nonzero. For example, an unresolved host
		// (id 0) with a VM id of 42 returns true, and 0 is written as the host id.
		return retVal || (VMId != 0);
	}
}
