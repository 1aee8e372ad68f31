/*
 * Stand-in for com.vmware.apputils.version.ExtendedAppUtil of the VMware VI SDK sample utilities (apputils, not served by any Maven
 * registry). This is a stand-in, not the original: own code written from the project's calls,
 * working through the vSphere web service client of vijava (com.vmware.vim25.VimPortType).
 */
package com.vmware.apputils.version;

import com.vmware.apputils.ArgumentHandlingException;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

/**
 * A connection to a vCenter or ESX web service, set up from command line style options:
 * --url URL, --username NAME, --password PASSWORD and --ignorecert (accept any server
 * certificate). Empty arguments are skipped.
 */
public class ExtendedAppUtil {

    private final String m_name;
    private final Map<String, String> m_options;
    VimPortType m_service;
    ServiceContent m_serviceContent;

    private ExtendedAppUtil(String name, Map<String, String> options) {
        m_name = name;
        m_options = options;
    }

    public static ExtendedAppUtil initialize(String name, String[] args) throws ArgumentHandlingException {
        Map<String, String> options = new HashMap<String, String>();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg == null || arg.length() == 0) {
                continue;
            }
            if ("--ignorecert".equals(arg)) {
                options.put("ignorecert", "true");
            }
            else if ("--url".equals(arg) || "--username".equals(arg) || "--password".equals(arg)) {
                if (i + 1 >= args.length || args[i + 1] == null) {
                    throw new ArgumentHandlingException("No value for option " + arg);
                }
                options.put(arg.substring(2), args[++i]);
            }
            else {
                throw new ArgumentHandlingException("Unknown option " + arg);
            }
        }
        return new ExtendedAppUtil(name, options);
    }

    /**
     * Opens the web service and logs in. A failure is a RemoteException whose cause is an
     * UnknownHostException when the server name does not resolve, or an
     * ArgumentHandlingException when the options are incomplete.
     */
    public void connect() throws RemoteException {
        String url = m_options.get("url");
        if (url == null || m_options.get("username") == null || m_options.get("password") == null) {
            throw new RemoteException(m_name + ": cannot connect",
                new ArgumentHandlingException("--url, --username and --password are required"));
        }
        boolean ignoreCert = m_options.containsKey("ignorecert");
        try {
            InetAddress.getByName(new URL(url).getHost());
            m_service = new VimPortType(url, ignoreCert);
        }
        catch (MalformedURLException ex) {
            throw new RemoteException(m_name + ": bad URL " + url, new ArgumentHandlingException(ex.getMessage()));
        }
        catch (UnknownHostException ex) {
            throw new RemoteException(m_name + ": unknown host in " + url, ex);
        }
        ManagedObjectReference serviceInstance = new ManagedObjectReference();
        serviceInstance.setType("ServiceInstance");
        serviceInstance.setVal("ServiceInstance");
        m_serviceContent = m_service.retrieveServiceContent(serviceInstance);
        m_service.login(m_serviceContent.getSessionManager(), m_options.get("username"), m_options.get("password"), null);
    }

    /**
     * Logs out of the web service.
     */
    public void disConnect() throws RemoteException {
        if (m_service != null && m_serviceContent != null) {
            m_service.logout(m_serviceContent.getSessionManager());
        }
        m_service = null;
        m_serviceContent = null;
    }

    public ServiceConnection3 getServiceConnection3() {
        return new ServiceConnection3(this);
    }

    public ServiceUtil3 getServiceUtil3() {
        return new ServiceUtil3(this);
    }
}
