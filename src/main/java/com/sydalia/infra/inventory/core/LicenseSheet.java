/*
 * Fills the license sheet with a header row and then one row for each license limit. Each row
 * holds the technology description in the default UI language, followed by the limit and the
 * current count as decimal strings.
 */
package com.sydalia.infra.inventory.core;

import com.sydalia.infra.license.core.LicenseLimit;
import com.sydalia.infra.license.core.LicenseLimits;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiLanguage;

import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Sheet that shows fp license stats.
 */
public class LicenseSheet extends Sheet
{
    public LicenseSheet(HSSFWorkbook workBook, String name)
    {
        super(workBook, name);
    }

    @Override
    public void createSheet() throws PssInternalException
    {
    	ArrayList<String> row;
    	
    	// add header row..
    	row = new ArrayList<String>();
    	row.add("Name"); // technology name
    	row.add("Limit");
    	row.add("Current");
    	addRow(row);

    	// now add licensed technologies
    	for (LicenseLimit limit : new LicenseLimits().getList())
    	{
    		row = new ArrayList<String>();
    		row.add(limit.getTechnologyDescription(UiLanguage.DEFAULT));
        	row.add(Integer.toString(limit.getLimit()));
        	row.add(Integer.toString(limit.getCurrent()));
        	addRow(row);
    	}
    }
}
