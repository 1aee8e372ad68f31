/*
 * Writes one row per node registered for the PW product: the node alias, then one registry value
 * per configured column. The header is emitted lazily before the first node, so with no nodes the
 * sheet gets no rows at all.
 */
package com.sydalia.infra.inventory.core;

import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.inventory.InventoryLogger;
import com.sydalia.infra.parameters.Parameter;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Sheet that collect PW info from the server.
 */
public class RegistrySheet extends Sheet
{
	/**
	 * Kept in insertion order; each Parameter's name is the header label and its value is the
	 * registry path to read.
	 */
	private LinkedList<Parameter> m_columns = new LinkedList<Parameter>();

	public RegistrySheet(HSSFWorkbook workBook, String sheetName)
	{
		super(workBook, sheetName);
	}

	protected void addParameter(String name, String path) throws PssInternalException
	{
		m_columns.add(new Parameter(name,path));
	}

	@Override
	public void createSheet() throws PssInternalException
	{
    	ArrayList<String> values;
		boolean first = true;
		for (DbProxy proxy : DbProxies.loadByProduct(RegisteredProductPw.PRODUCT_CODE, true))
		{
	    	if (first) // add headers
	    	{
	    		first = false;
	    		values = new ArrayList<String>();
	    		values.add("Node");
	    		for (Parameter parameter : m_columns)
				{
	    			values.add(parameter.getName());
				}
	    		addRow(values);
	    	}
	   		addRow(proxy);
		}
	}

	private void addRow(DbProxy proxy) throws PssInternalException
	{
    	ArrayList<String> values = new ArrayList<String>();
    	values.add(proxy.getAlias());
        for (Parameter parameter : m_columns)
        {
            String value = "";
            try
            {
            	// On any failure the cell stays an empty string and the error is logged at fine
            	// level, so the columns stay aligned with the header.
            	value = QuickRegistry.getValue(parameter.getValue(),proxy);
            }
            catch (Exception ignore)
            {
            	InventoryLogger.getLogger().fine("ignoring error",ignore);
            }
            values.add(value);
        }
        addRow(values);		
	}
}
