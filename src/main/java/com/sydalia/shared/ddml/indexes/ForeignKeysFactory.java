/*
 * Creates foreign keys for a table and refuses statistics tables.
 */
package com.sydalia.shared.ddml.indexes;

import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.ddml.tables.Table;

import org.jdom.Element;

public class ForeignKeysFactory 
{

    public static ForeignKey createForeignKey(Element inputForeignKey, Table inputMotherTable) 
    {
        // Returns null, after logging, when the mother table is a StatisticsTable or a subclass of
        // it. Callers must check for null before using the result.
        if (inputMotherTable instanceof StatisticsTable) {
            DdmlLogger.println("Error: Foreign keys are not allowed in Statistics Tables.");
            return null;
        }

        return new ForeignKey(inputForeignKey, inputMotherTable);
    }
    
}
