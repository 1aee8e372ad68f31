/*
 * Base of a statistics record for one machine at one sampling time: it collects named values in a
 * map and serializes them as one STS record, one value per line, in the order of the subclass's
 * column list. createRecordSTS writes the formatted timestamp, a fixed minutes count and the
 * machine id for the first three columns. It then lets a subclass write extra leading fields and
 * looks each remaining column up by name. machineId stays zero in the record unless setIDs or
 * setMachineId runs first. createStatRecord chooses the subclass from the counter type string.
 */
package com.sydalia.insight.agents.collector.virtualization.statistics;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.insight.agents.collector.virtualization.inventory.InventoryManager;
import com.sydalia.insight.agents.collector.virtualization.inventory.VirtualMachine;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

public abstract class VirtStatistics {

    protected long VCInstId;
    protected String machineName;
    protected long machineId;
    protected long createdTime;
    protected DateFormat formatter;
    protected Map<String, Double> statistics = null;

    public VirtStatistics(String machineName, long samplingTime) {
        this.machineName = machineName;
        this.createdTime = samplingTime;
        // Timestamps are rendered in GMT whatever the default zone. format receives createdTime as
        // a number and treats it as epoch milliseconds.
        this.formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        this.formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        this.statistics = new HashMap<String, Double>();
    }

    public void addStat(String statName, double statValue) {
        addStat(statName, new Double(statValue));
    }

    public void addStat(String statName, Double statValue) {
        statistics.put(statName, statValue);
    }

    public String toString() {
        return machineName;
    }



    // Builds one STS record, one value per line, in the table's column order.
    // The leading non-statistics fields are written first; the statistics columns
    // are then looked up by name.
    public String createRecordSTS(AppLogger logger) {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<String> iter = getColumnsIterator();
        String columnName;

        // Fill the non-statistics fields

        stringBuilder.append(formatter.format(createdTime)).append("\n");
        columnName = iter.next();
        // Each iter.next() consumes the column name for the value just written, keeping the
        // iterator aligned with the output lines; the minutes count is always the literal 0.5.
        stringBuilder.append("0.5").append("\n");
        columnName = iter.next();
        stringBuilder.append(machineId).append("\n");
        columnName = iter.next();

        appendNonStatisticFields(stringBuilder, iter);

        // Fill the statistics fields in generic manner. If no value had been found for a
        // column -- insert 0.0

        while (iter.hasNext()) {
            columnName = iter.next();
            Double value = statistics.get(columnName);

            // Columns with no collected value are written as 0.0, so every column gets a line: a
            // host record always has 23 values and a VM record 30.
            if (value == null) {
                value = new Double(0);
            }
            stringBuilder.append(value).append("\n");
        }
        return stringBuilder.toString();
    }



    public boolean setIDs(InventoryManager inventory) throws Exception {
        // A returned id of zero is treated as unresolved, and that is what the boolean result
        // reports.
        this.machineId = inventory.retrieveI3InstanceIdByName(machineName);
        return machineId != 0;
    }


    public long getTime() {
        return createdTime;
    }

    public long getVCInstId() {
        return VCInstId;
    }

    public void setVCInstId(long VCInstId) {
        this.VCInstId = VCInstId;
    }

    public String getMachineName() {
        return machineName;
    }

    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }

    public long getMachineId() {
        return machineId;
    }

    public void setMachineId(long machineId) {
        this.machineId = machineId;
    }

    public abstract String getTableSTS();
    public abstract String getCPUCountColumn();
    protected abstract String[] getTableColumnsSTS();

    protected void appendNonStatisticFields(StringBuilder sb, Iterator<String> iter) {
        // Hook for table-specific fields written after the instance id. Default empty.
    }

    protected Iterator<String> getColumnsIterator() {
        // The column array is copied into a new list, so the iterator never walks the shared
        // static array itself.
        ArrayList<String> columns = new ArrayList<String>(Arrays.asList(getTableColumnsSTS()));
        return columns.iterator();
    }

    public static VirtStatistics createStatRecord(String name, long timeStamp, String type, InventoryManager inventory, AppLogger logger) throws Exception {
        VirtStatistics stat;

        // valueOf throws IllegalArgumentException for a type string that names no constant. Any
        // type other than HostSystem is handled as a VM.
        if (PerfCounter.Type.valueOf(type) == PerfCounter.Type.HostSystem) {
            stat =  new HostStatistics(name, timeStamp);
        } else {
            VirtualMachine vm = inventory.getVMbyNameWithVariations(name);
            String hostName = null;

            // A VM missing from the inventory is only logged; the record is still built, with a
            // null host name as its machine name.
            if (vm == null) {
                logger.fine("Inconsistent inventory, VM '" + name + "' is not found!!!");
            } else {
                hostName = vm.getHostName();
            }
            stat = new VMStatistics(hostName, timeStamp, name);
        }
        return stat;
    }

}
