/*
 * Writes the instances sheet from the instance tree built for the stored user with view permission
 * in the default UI language. The header holds twelve instance columns followed by the eleven
 * server columns prefixed with "Server ", for 23 in all. Each data row is the list returned by the
 * instance's getInventory.
 */
package com.sydalia.infra.inventory.core;

import com.sydalia.infra.tree.core.I3Instance;
import com.sydalia.infra.tree.core.TreeNodeRoot;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.ui.UiLanguage;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Sheet of tree information. This sheet requires user id
 */
public class TreeSheet extends Sheet
{
	/**
	 * Passed straight to TreeNodeRoot and may be null when Inventory was created without a user.
	 */
	private Integer m_userId;

	public TreeSheet(HSSFWorkbook workBook, String sheetName, Integer userId)
    {
        super(workBook, sheetName);
        m_userId = userId;
    }

    @Override
    public void createSheet() throws PssInternalException
    {
        TreeNodeRoot root = new TreeNodeRoot(m_userId, UiLanguage.DEFAULT, UserPermissionsManager.ADMINISTRATE_VIEW, false, false, "");
        Collection<I3Instance> instances = root.getInstances(true, false);
        ArrayList<String> row;
        
    	// add header row..
    	row = new ArrayList<String>();
        row.add("Instance Name");
        row.add("Technology");
        row.add("Server");
        row.add("Vendor");
        row.add("Environment(AppTier)");
        row.add("Node");
        row.add("Criticality");
        row.add("Type");
        row.add("Location");
        row.add("Tag");
        row.add("Comment");
        row.add("Monitored");
        ServersSheet.addServerColumnsHeaders(row, "Server ");
    	addRow(row);
     
    	// add data rows...
        for (I3Instance instance : instances)
        {
        	row = instance.getInventory();
        	addRow(row);
        }
    }
}
