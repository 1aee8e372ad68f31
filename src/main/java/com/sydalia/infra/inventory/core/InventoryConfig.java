package com.sydalia.infra.inventory.core;

import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Inventory configuration - list of all sheets.
 */
public class InventoryConfig
{
    private LinkedList<Sheet> m_sheets = new LinkedList<Sheet>();

    /**
     * Each name must match a sheet in the template workbook; order here is the order sheets are
     * filled.
     */
    public InventoryConfig(HSSFWorkbook workBook, Integer userId) throws PssInternalException
    {
        // to add new sheet, just add it here, and create class that extends Sheet.
        m_sheets.add(new ServersSheet(workBook, "Servers"));
        // Gets the user id so the instance tree is built with that user's view.
        m_sheets.add(new TreeSheet(workBook, "Instances", userId)); // special sheet
        m_sheets.add(new PmdbSheet(workBook, "PMDB Info")); // special sheet
        m_sheets.add(new LicenseSheet(workBook, "License Limitation Metrics")); // special sheet
    }

    public LinkedList<Sheet> getSheets()
    {
        return m_sheets;
    }
}
