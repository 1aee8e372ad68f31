/*
 * Builds a Statistics object from a statistics XML element and its mother table; building it also
 * runs validation.
 */
package com.sydalia.shared.ddml.statistics;

import com.sydalia.shared.ddml.tables.Table;

import org.jdom.Element;

public class StatisticsFactory {

    public static Statistics createStatistics(Element inputStatistics, Table inputMotherTable)    {
        return new Statistics(inputStatistics, inputMotherTable);
     }
}
