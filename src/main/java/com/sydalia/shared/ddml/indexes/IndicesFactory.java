/*
 * Picks the Index subclass for an index element from the runtime type of its owning table, or
 * builds a standalone index when no table object is given.
 */
package com.sydalia.shared.ddml.indexes;

import com.sydalia.shared.ddml.tables.BaselineTable;
import com.sydalia.shared.ddml.tables.DimensionTable;
import com.sydalia.shared.ddml.tables.EventsTable;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.ddml.tables.StsEnvironmentTable;
import com.sydalia.shared.ddml.tables.StsTable;
import com.sydalia.shared.ddml.tables.SummaryTable;
import com.sydalia.shared.ddml.tables.Table;

import org.jdom.Element;

public  class IndicesFactory
{

    public static Index createIndex(Element inputIndex, Table inputMotherTable) 
    {
        // Branches are tested in order and the first instanceof match wins. A table matching
        // several types therefore gets the earliest branch, and reordering changes which index
        // class is built.
        if (inputMotherTable instanceof SummaryTable) 
        {
            // A summary table skips indices whose last-level is below its own level. With summary
            // level 3 and a last-level that maps to 2, the result is null and the caller gets no
            // index. Without last-level, the index is always built.
            if (inputIndex.getAttributeValue("last-level") != null
                    && ((StatisticsTable) inputMotherTable).getSummaryLevel() 
                            > StatisticsTable
                                    .getLevelEnum(inputIndex.getAttributeValue("last-level"))) {
                return null;
            }
            return new StatisticsTableIndex(inputIndex, inputMotherTable);

        }
        else if (inputMotherTable instanceof StsTable || inputMotherTable instanceof StsEnvironmentTable)
        {
            return new StsTableIndex(inputIndex, inputMotherTable);
        }
        else if(inputMotherTable instanceof StatisticsTable)  
        {
            return new StatisticsTableIndex(inputIndex, inputMotherTable);
        }
        else if(inputMotherTable instanceof DimensionTable)
        {
			return new DimensionTableIndex(inputIndex, inputMotherTable);
        }
        else if(inputMotherTable instanceof EventsTable)
        {
			return new EventsTableIndex(inputIndex, inputMotherTable);
        }
        else if(inputMotherTable instanceof BaselineTable)
        {
			return new BaselineTableIndex(inputIndex, inputMotherTable);
        }
        else
        {
			return new InternalTableIndex(inputIndex, inputMotherTable);
        }

    }

    public static Index createIndex(Element inputIndex)
    {
        // The owning table is known only by its table-name attribute, which may be absent; the
        // value is passed on unchanged.
        String motherTableName = inputIndex.getAttributeValue("table-name");
        return new StandaloneIndex(inputIndex, motherTableName);
    }
    
}
