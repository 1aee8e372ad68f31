/*
 * Statistics table index that, after the base constructor's validation, fixes its tablespace size
 * to sts.
 */
package com.sydalia.shared.ddml.indexes;

import com.sydalia.shared.ddml.tables.Table;

import org.jdom.Element;

@SuppressWarnings("unchecked")
public class StsTableIndex extends StatisticsTableIndex {

    public StsTableIndex(Element inputIndex, Table inputMotherTable) {
        super(inputIndex, inputMotherTable);
        this.m_tbsSize = "sts";
    }
}
