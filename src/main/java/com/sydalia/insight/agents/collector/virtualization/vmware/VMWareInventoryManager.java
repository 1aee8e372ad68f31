package com.sydalia.insight.agents.collector.virtualization.vmware;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.insight.agents.collector.configuration.VCInsightInstanceInfo;
import com.sydalia.insight.agents.collector.virtualization.connection.ConnectionManager;
import com.sydalia.insight.agents.collector.virtualization.inventory.InventoryHierarchy;
import com.sydalia.insight.agents.collector.virtualization.inventory.InventoryManager;
import com.sydalia.insight.agents.collector.virtualization.statistics.PerformanceManagerInterface;
import com.vmware.apputils.version.ExtendedAppUtil;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.ObjectUpdate;
import com.vmware.vim25.PropertyChange;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertyFilterUpdate;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.UpdateSet;

import java.util.HashMap;
import java.util.Map;

/**
 * VMWare Inventory manager implementation
 * Walks the vCenter inventory from its root folder and keeps the CPU counts of its hosts and VMs
 * up to date through the property filter of the performance manager.
 */
public class VMWareInventoryManager extends InventoryManager {

    /**
     * Properties read for each host while walking the inventory.
     */
    private static final String[] HOST_PROPERTIES = {"HostSystem", "name", "hardware.cpuInfo.numCpuThreads"};

    /**
     * Properties read for each VM while walking the inventory.
     */
    private static final String[] VM_PROPERTIES = {"VirtualMachine", "name", "runtime.host", "summary.config.numCpu", "summary.config.template"};

    /**
     * Version of the last CPU count update set; the empty version asks for all the values.
     */
    private String cpuCountVersion = "";

    /**
     * Constructor
     *
     * @param cm           Connection manager implementation
     * @param perfManager  Performance manager implementation, owner of the CPU count property filter
     * @param instInfo     Configuration of current agent instance
     * @param logger       Logging class
     */
    public VMWareInventoryManager(ConnectionManager cm, PerformanceManagerInterface perfManager,
            VCInsightInstanceInfo instInfo, AppLogger logger) {
        super(cm, perfManager, instInfo, logger);
    }

    /**
     * Initialize inventory manager: creates the property filter which reports the CPU counts
     * of the VMs and hosts.
     *
     * @throws Exception if the property filter could not be created
     */
    @Override
    public void init() throws Exception {
        ((VMWarePerformanceManager) perfManager).updatePropertiesFilter();
    }

    /**
     * Fill the inventory hierarchy with the hosts and VMs of the vCenter.
     * Templates, excluded servers and servers with invalid names are left out; VMs whose host is
     * not in the inventory are eliminated as orphans.
     *
     * @param ih The inventory hierarchy to fill
     * @throws Exception if there is no connection or the inventory could not be retrieved
     */
    @Override
    protected void fill(InventoryHierarchy ih) throws Exception {
        ExtendedAppUtil cb = (ExtendedAppUtil) cm.getConnection();
        if (cb == null) {
            logger.severe("3010701", "3010701", new Object[]{Long.valueOf(InstanceID)});
            throw new Exception("No connection to VCenter, the inventory cannot be filled");
        }

        ObjectContent[] contents = retrieveInventory(cb);
        if (contents == null) {
            contents = new ObjectContent[0];
        }

        // Hosts first, so each VM finds its host by id
        Map<String, VMWarePhysicalMachine> hostsByID = new HashMap<String, VMWarePhysicalMachine>();
        for (ObjectContent content : contents) {
            ManagedObjectReference mor = content.getObj();
            if (!HOST_PROPERTIES[0].equals(mor.getType())) continue;

            Map<String, Object> props = toMap(content.getPropSet());
            String name = (String) props.get("name");
            if (!isReported(name)) continue;

            Number cpuCount = (Number) props.get("hardware.cpuInfo.numCpuThreads");
            VMWarePhysicalMachine host = new VMWarePhysicalMachine(name, toShort(cpuCount), logger, mor);
            hostsByID.put(host.getID(), host);
            addHost(ih, host);
        }

        for (ObjectContent content : contents) {
            ManagedObjectReference mor = content.getObj();
            if (!VM_PROPERTIES[0].equals(mor.getType())) continue;

            Map<String, Object> props = toMap(content.getPropSet());
            if (Boolean.TRUE.equals(props.get("summary.config.template"))) continue;

            String name = (String) props.get("name");
            if (!isReported(name)) continue;

            Number cpuCount = (Number) props.get("summary.config.numCpu");
            VMWareVirtualMachine vm = new VMWareVirtualMachine(cb, mor.get_value(), name, toShort(cpuCount), logger, mor);
            ManagedObjectReference hostMor = (ManagedObjectReference) props.get("runtime.host");
            VMWarePhysicalMachine host = (hostMor == null) ? null : hostsByID.get(hostMor.get_value());
            if (host != null) {
                vm.setHost(host);
                host.addVM(vm);
            }
            addVM(ih, vm);
        }

        eliminateOrphanVMs(ih);
    }

    /**
     * Update the CPU counts of the inventory machines with the changes reported by the property
     * filter since the last update.
     */
    public void updateCPUCount() throws Exception {
        UpdateSet updateSet = (UpdateSet) perfManager.checkForUpdates(cpuCountVersion);
        // no changes since the last update (or the check failed and was logged)
        if (updateSet == null) return;

        cpuCountVersion = updateSet.getVersion();

        PropertyFilterUpdate[] filterUpdates = updateSet.getFilterSet();
        if (filterUpdates == null) return;

        for (PropertyFilterUpdate filterUpdate : filterUpdates) {
            ObjectUpdate[] objectUpdates = filterUpdate.getObjectSet();
            if (objectUpdates == null) continue;

            for (ObjectUpdate objectUpdate : objectUpdates) {
                PropertyChange[] changes = objectUpdate.getChangeSet();
                if (changes == null) continue;

                ManagedObjectReference mor = objectUpdate.getObj();
                for (PropertyChange change : changes) {
                    if (change.getVal() instanceof Number) {
                        setCPUCount(mor.get_value(), mor.getType(), Integer.valueOf(((Number) change.getVal()).intValue()));
                    }
                }
            }
        }
    }

    /**
     * Get the CPU count of a host or VM
     *
     * @param mor The managed object reference of the host or VM
     * @return The CPU count, 0 if the machine is not in the inventory
     */
    public int getCPUCount(ManagedObjectReference mor) throws Exception {
        return getCPUCount(mor.get_value(), mor.getType());
    }

    /**
     * Retrieve the host and VM properties of the whole inventory, walking from the root folder.
     */
    private ObjectContent[] retrieveInventory(ExtendedAppUtil cb) throws Exception {
        PropertySpec[] pSpecs = cb.getServiceUtil3().buildPropertySpecArray(new String[][] {HOST_PROPERTIES, VM_PROPERTIES});

        ObjectSpec oSpec = new ObjectSpec();
        oSpec.setObj(cb.getServiceConnection3().getRootFolder());
        oSpec.setSkip(Boolean.TRUE);
        oSpec.setSelectSet(cb.getServiceUtil3().buildFullTraversal());

        PropertyFilterSpec fSpec = new PropertyFilterSpec();
        fSpec.setPropSet(pSpecs);
        fSpec.setObjectSet(new ObjectSpec[] {oSpec});

        return cb.getServiceConnection3().getService().retrieveProperties(
                cb.getServiceConnection3().getPropCol(), new PropertyFilterSpec[] {fSpec});
    }

    /**
     * A server is reported when it has a valid name and is not excluded by the configuration.
     */
    private boolean isReported(String name) {
        if (name == null) return false;
        if (!validateServerName(name)) {
            logger.fine("Server '" + name + "' has an invalid name and is ignored");
            return false;
        }
        if (isExcluded(name)) {
            logger.fine("Server '" + name + "' is excluded");
            return false;
        }
        return true;
    }

    private static Map<String, Object> toMap(DynamicProperty[] properties) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (properties != null) {
            for (DynamicProperty property : properties) {
                map.put(property.getName(), property.getVal());
            }
        }
        return map;
    }

    private static short toShort(Number value) {
        return (value == null) ? 0 : value.shortValue();
    }
}
