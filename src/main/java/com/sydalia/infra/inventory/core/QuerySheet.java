/*
 * Writes the rows returned by a named query in a query file. The header row is chosen by the flag:
 * when it is false, the template's existing first row is copied; when it is true, the column names
 * of the first result row are used.
 */
package com.sydalia.infra.inventory.core;

import com.sydalia.infra.parameters.Parameter;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Sheet that gets its info from exec query.
 */
public class QuerySheet extends Sheet
{
    private String m_queryName;
    private String m_queryFile;
    private boolean m_addHeaders;
    
    public QuerySheet(HSSFWorkbook workBook, String sheetName, String queryName, String queryFile, boolean addHeaders)
    {
        super(workBook, sheetName);
        m_queryName = queryName;
        m_queryFile = queryFile;
        m_addHeaders = addHeaders;
    }

    @Override
    public void createSheet() throws PssInternalException
    {
        // add standard headers
        if (!m_addHeaders)
        {
        	addSheetHeaders();
        }
        I3DbQuery query = new I3DbQuery(m_queryName, m_queryFile);
        // firstRow is true only when headers come from the query, so names are written just once,
        // ahead of the first row's values.
        boolean firstRow = m_addHeaders;
        while (query.skipToNextRow())
        {
        	LinkedList<Parameter> parameters = query.getCurrentRowParameters();
        	if (firstRow)
        	{
        		addRow(true,parameters);
        		firstRow = false;
        	}
        	// This also runs for the first row, so that row appears both as the header and as the
        	// first data row.
        	addRow(false,parameters);
        }
    }

    /**
     * Builds a single row from the parameters in query order, using names for the header and
     * values otherwise.
     */
    private void addRow(boolean firstRow, LinkedList<Parameter> parameters) throws PssInternalException
    {
    	ArrayList<String> values = new ArrayList<String>();
        for (Parameter parameter : parameters)
        {
        	if (firstRow)
        	{
        		values.add(parameter.getName());
        	}
        	else
        	{
        		values.add(parameter.getValue());
        	}
        }
        addRow(values);
    }
}
