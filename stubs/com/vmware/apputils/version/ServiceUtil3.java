/*
 * Stand-in for com.vmware.apputils.version.ServiceUtil3 of the VMware VI SDK sample utilities (apputils, not served by any Maven
 * registry). This is a stand-in, not the original: own code written from the project's calls,
 * working through the vSphere web service client of vijava (com.vmware.vim25.VimPortType).
 */
package com.vmware.apputils.version;

import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.SelectionSpec;
import com.vmware.vim25.TraversalSpec;
import java.lang.reflect.Method;

/**
 * Property collector helpers of a connected ExtendedAppUtil.
 */
public class ServiceUtil3 {

    private final ExtendedAppUtil m_util;

    ServiceUtil3(ExtendedAppUtil util) {
        m_util = util;
    }

    /**
     * The value of one property of a managed object, or null when the server returns none. An
     * "ArrayOf..." holder is unwrapped into its array.
     */
    public Object getDynamicProperty(ManagedObjectReference mor, String propertyName) throws Exception {
        PropertySpec propertySpec = new PropertySpec();
        propertySpec.setType(mor.getType());
        propertySpec.setAll(Boolean.FALSE);
        propertySpec.setPathSet(new String[] {propertyName});
        ObjectSpec objectSpec = new ObjectSpec();
        objectSpec.setObj(mor);
        objectSpec.setSkip(Boolean.FALSE);
        PropertyFilterSpec filterSpec = new PropertyFilterSpec();
        filterSpec.setPropSet(new PropertySpec[] {propertySpec});
        filterSpec.setObjectSet(new ObjectSpec[] {objectSpec});
        ObjectContent[] contents = m_util.m_service.retrieveProperties(
            m_util.m_serviceContent.getPropertyCollector(), new PropertyFilterSpec[] {filterSpec});
        if (contents == null || contents.length == 0) {
            return null;
        }
        DynamicProperty[] properties = contents[0].getPropSet();
        if (properties == null || properties.length == 0) {
            return null;
        }
        Object value = properties[0].getVal();
        if (value != null && value.getClass().getSimpleName().startsWith("ArrayOf")) {
            for (Method method : value.getClass().getMethods()) {
                if (method.getName().startsWith("get") && method.getParameterTypes().length == 0
                    && method.getReturnType().isArray()) {
                    return method.invoke(value);
                }
            }
        }
        return value;
    }

    /**
     * Property specs from rows of {managed object type, property path, ...}.
     */
    public PropertySpec[] buildPropertySpecArray(String[][] typeInfo) {
        PropertySpec[] specs = new PropertySpec[typeInfo.length];
        for (int i = 0; i < typeInfo.length; i++) {
            String[] paths = new String[typeInfo[i].length - 1];
            System.arraycopy(typeInfo[i], 1, paths, 0, paths.length);
            specs[i] = new PropertySpec();
            specs[i].setType(typeInfo[i][0]);
            specs[i].setAll(paths.length == 0 ? Boolean.TRUE : Boolean.FALSE);
            specs[i].setPathSet(paths);
        }
        return specs;
    }

    /**
     * Selection specs that walk the whole inventory from a folder: folders, datacenters (host and
     * VM folders), compute resources (hosts and resource pools), resource pools and hosts down to
     * the virtual machines.
     */
    public SelectionSpec[] buildFullTraversal() {
        TraversalSpec resourcePoolToVm = traversal("rpToVm", "ResourcePool", "vm");
        TraversalSpec resourcePoolToPool = traversal("rpToRp", "ResourcePool", "resourcePool",
                                                     reference("rpToRp"), reference("rpToVm"));
        TraversalSpec computeToPool = traversal("crToRp", "ComputeResource", "resourcePool",
                                                reference("rpToRp"), reference("rpToVm"));
        TraversalSpec computeToHost = traversal("crToH", "ComputeResource", "host");
        TraversalSpec datacenterToHostFolder = traversal("dcToHf", "Datacenter", "hostFolder", reference("visitFolders"));
        TraversalSpec datacenterToVmFolder = traversal("dcToVmf", "Datacenter", "vmFolder", reference("visitFolders"));
        TraversalSpec hostToVm = traversal("HToVm", "HostSystem", "vm", reference("visitFolders"));
        TraversalSpec visitFolders = traversal("visitFolders", "Folder", "childEntity",
                                               reference("visitFolders"), reference("dcToHf"), reference("dcToVmf"),
                                               reference("crToH"), reference("crToRp"), reference("HToVm"),
                                               reference("rpToVm"));
        return new SelectionSpec[] {visitFolders, datacenterToVmFolder, datacenterToHostFolder, computeToHost,
                                    computeToPool, resourcePoolToPool, hostToVm, resourcePoolToVm};
    }

    private static SelectionSpec reference(String name) {
        SelectionSpec spec = new SelectionSpec();
        spec.setName(name);
        return spec;
    }

    private static TraversalSpec traversal(String name, String type, String path, SelectionSpec... next) {
        TraversalSpec spec = new TraversalSpec();
        spec.setName(name);
        spec.setType(type);
        spec.setPath(path);
        spec.setSkip(Boolean.FALSE);
        spec.setSelectSet(next);
        return spec;
    }
}
