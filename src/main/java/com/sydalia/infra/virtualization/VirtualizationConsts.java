/*
 * Vendor strings set on VM instances, one for virtual servers and one for ESX hosts.
 */
package com.sydalia.infra.virtualization;

public class VirtualizationConsts {
    public static final String VENDOR_VIRTUAL_SERVER = "VMWARE";
    public static final String VENDOR_ESX_SERVER = "VMWARE-ESX";
}
