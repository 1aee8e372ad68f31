/*
 * Index for baseline tables. Its setName accepts any non-null name with no pattern check.
 */
package com.sydalia.shared.ddml.indexes;

import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.tables.Table;

import org.jdom.Element;

/**
 * Represents index on Baseline Table.<br>
 */
public class BaselineTableIndex
    extends Index
{

    public BaselineTableIndex(Element inputIndex, Table inputMotherTable)
    {
        super(inputIndex, inputMotherTable);
    }
    
    protected void setName(String inputName)
    {
        // A null name logs an error, clears valid and leaves name and nameValidity as they were.
        if(null == inputName)
        {
            DdmlLogger.println("Error: Missing name attribute in <index-definition> tag.");
            this.valid = false;
            return;
        }

        this.name = inputName;
        this.nameValidity = true;
    }

}
