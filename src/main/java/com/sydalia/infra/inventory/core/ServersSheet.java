/*
 * Builds the servers sheet. It writes a 13-column header, then one row per known server with its
 * details and node alias. After that it adds one row per SAP application server host found in the
 * registry that was not already listed, with NA in place of details. The static helpers hold the
 * eleven server columns, which the instances sheet also uses with a prefix.
 */
package com.sydalia.infra.inventory.core;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.types.os.types.FactoryOsType;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.sap.setup.components.installers.InstallerInstanceSap;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jdom.Element;

/**
 * Sheet that represent the servers. 
 */
public class ServersSheet extends Sheet
{
    public ServersSheet(HSSFWorkbook workBook, String sheetName)
    {
        super(workBook, sheetName);
    }

    @Override
    public void createSheet() throws PssInternalException
    {
    	ArrayList<String> row;
    	
    	// add header row..
    	row = new ArrayList<String>();
    	row.add("Server Name");
        // Header is Server Name, the eleven server columns, then Node, which gives 13 columns.
        addServerColumnsHeaders(row, "");
        row.add("Node");
    	addRow(row);
        
    	// The returned names let the SAP pass skip hosts already written as servers.
    	HashSet<String> added = addServers();
    	addSapServers(added);
    }
    
    private void addSapServers(HashSet<String> added) throws PssInternalException
    {
    	for (DbProxy proxy : DbProxies.loadAll(true))
    	{
    		HashSet<String> servers = new HashSet<String>();
    		for (DbInstance instance : DbInstances.loadByTechnology(proxy, RegisteredProductSap.TECHNOLOGY_SAP, false))
    		{
    			servers.addAll(getSapServers(instance));
    		}
    		// Names are removed only by exact string match; the set is rebuilt for each proxy and
    		// "added" is never updated, so a host under two proxies yields two rows.
    		servers.removeAll(added); // that were already listed
    		
	    	for (String name : servers)
	    	{
		    	ArrayList<String> row = new ArrayList<String>();
		    	row.add(name);
		        // With a null server, all eleven detail cells become NA and the proxy alias fills
		        // the Node column.
		        updateInventory(row, null, proxy, false);
		    	addRow(row);	    		
	    	}
    	}
    }

    /**
     * Reads each child of the instance's app-servers registry subtree and returns its host text;
     * duplicates are kept and removed by the caller's set.
     */
    private Collection<String> getSapServers(DbInstance instance) throws PssInternalException
    {
    	LinkedList<String> servers = new LinkedList<String>(); 
		String path = 
			InstallerInstanceSap.getInstanceRegistryPath(instance.getServer().getName(), instance.getName()) + "/" +
			"app-servers";
		Element registry = QuickRegistry.getTree(path,instance.getProxy());
		for (Element child : XmlUtility.getChildren(registry))
		{
			String host = XmlUtility.getChildTextMandatory(child,"host");
			servers.add(host);
		}
    	return servers;
    }
    
    private HashSet<String> addServers() throws PssInternalException
    {
    	HashSet<String> added = new HashSet<String>();
        for (DbServer server : DbServers.loadAll(false, true))
        {
        	// Skips servers of OS type OTHER that have exactly one instance, no installations, and
        	// whose only instance is a VM technology.
        	if (server.getOsType().equals(FactoryOsType.OTHER) && 
        		server.getInstances(false).size() == 1 &&
        		server.getInstallations(false).size() == 0 &&
        		server.getInstances(false).element().getTechnologyCode().equals(RegisteredProductInsight.TECHNOLOGY_VM))
        	{
        		continue; // only vm server. basically empty
        	}
	    	ArrayList<String> row = new ArrayList<String>();
	    	row.add(server.getName());
	        updateInventory(row, server, server.getProxy(), false);
	    	addRow(row);
	    	added.add(server.getName());
        }
        return added;
    }

    /**
     * Exactly eleven names, in the same order as the values updateInventory writes; a prefix such
     * as "Server " gives "Server Port".
     */
    public static void addServerColumnsHeaders(ArrayList<String> row, String prefix)
    {
    	row.add(prefix + "Port");
    	row.add(prefix + "Folder");
        row.add(prefix + "Flavor");
        row.add(prefix + "OS");
        row.add(prefix + "Model");
        row.add(prefix + "CPUs");
        row.add(prefix + "Cores");
        row.add(prefix + "Bits");
        row.add(prefix + "OS Version");
        row.add(prefix + "Consumer");
        row.add(prefix + "SSL");
    }
    
    public static void updateInventory(ArrayList<String> row, DbServer server, DbProxy proxy, boolean instancesView)
    	throws PssInternalException
    {
    	// Real values are written only when a server is given and it contains a listener;
    	// otherwise, even for a known server, every cell is NA.
    	if (server != null && RegisteredProductInfrastructure.containsListener(server,false))
    	{
	    	row.add(Integer.toString(server.getPort()));
	    	row.add(server.getInstallationFolder());
	        row.add(server.getOsFlavor().getCode());
	        row.add(server.getOsType().getCode());
	        row.add(server.getOsHardwareModel());
	        row.add(Integer.toString(server.getCpus()));
	        row.add(Integer.toString(server.getCores()));
	        row.add(Integer.toString(server.getBits()));
	        row.add(server.getOsVersion().getRaw());
	        // Booleans are written as "true" or "false".
	        row.add(Boolean.toString(server.getConsumer()));
	        row.add(Boolean.toString(server.getSsl()));
    	}
    	else // no server object 
    	{
	    	row.add("NA");
	    	row.add("NA");
	        row.add("NA");
	        row.add("NA");
	        row.add("NA");
	        row.add("NA");
	        row.add("NA");
	        row.add("NA");
	        row.add("NA");
	        row.add("NA");
	        row.add("NA");
    	}
        // The instances view omits the trailing Node alias, so proxy may be null there.
        if (!instancesView)
        {
        	row.add(proxy.getAlias());
        }
    }
}
