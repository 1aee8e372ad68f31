package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataFromSimple;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

/**
 * FROM Single Table object.
 * Holds the table, an optional database link and the sample arguments of the FROM item.
 */
public class FromSimpleTable extends FromSimple implements InterfaceTable, InterfaceFrom {

    private Table m_table;
    private DbLink m_dbLink;
    private Expression m_samplePercent = null;
    private Expression m_samplePercentSecondArg = null;
    private Expression m_sampleSeed;


    @Override
    public Table getTable() {
        return m_table;
    }
    /**
     * Set the link name at the end of the table name.
     *
     * @param dbLink
     *            The link name.
     */
    @SuppressWarnings("unused")
    public void setDbLink(DbLink dbLink) {
        m_dbLink = dbLink;
    }

    /**
     * Set the sample mode to 'Block'
     *
     * @param block
     *            True if block is set for sample mode.
     */
    public void setSampleBlock(boolean block) {
        // Do nothing.
    }

    /**
     * Set the seed argument of the sample command.
     *
     * @param seed
     *            The seed argument.
     */
    public void setSampleSeed(Expression seed) {
        m_sampleSeed = seed;
    }

    /**
     * Set the sample percent argument of the sample command.
     *
     * @param percent
     *            The percent argument.
     */
    public void setSamplePercent(Expression percent) {
        m_samplePercent = percent;
    }

    /**
     * Set the argument for using 2 arguments for the percent.
     * For example: sample(0.001,10).
     *
     * @param argument
     *            The argument value.
     */
    public void setSamplePercentSecondArg(Expression argument) {
        m_samplePercentSecondArg = argument;
    }

    public void setPartition(@SuppressWarnings("unused") String partition) {
     // Do nothing.
    }

    public void setSubPartition(@SuppressWarnings("unused") String subPartition) {
     // Do nothing.
    }

    public void setTableName(Table tableName) {
        m_table = tableName;
    }

    /**
     * Call recursively all objects under the 'sample part' of the FROM item.
     *
     * @param indent
     *            The indent level.
     * @param scan
     *            The call back interface.
     * @throws ParserException
     */
    private void sampleScan(int indent, ModelScan scan) throws ParserException {
        // Check if SAMPLE exists.
        if (null == m_samplePercent) {
            // Without a percent the whole sample part is skipped, so a seed or second argument set
            // alone is never scanned.
            return;
        }
        // Scan order is percent, then the optional second percent argument, then the seed.
        m_samplePercent.performScan(indent, scan);
        if (null != m_samplePercentSecondArg) {
            m_samplePercentSecondArg.performScan(indent, scan);
        }
        if (null != m_sampleSeed) {
            m_sampleSeed.performScan(indent, scan);
        }
    }
    /**
     * @return true ONLY if this is DbLink table.
     */
    public boolean isRemote() {
        // A table counts as remote whenever a database link was set, whatever its content.
        if (m_dbLink != null) {
            return true;
        }
        return false;
    }
    /**
     * Scans the FROM details: the table, the database link and the sample part.
     *
     * @throws ParserException
     */
    @Override
    public void performFromDetailsStandaloneDataScan(int indent, ModelScan scan) throws ParserException {
        // Get all information for Table object.
        m_table.performScan(indent, scan);
        // The table is scanned first and must be set; the link and the sample part follow only
        // when present.
        if (null != m_dbLink) {
            m_dbLink.performScan(indent, scan);
        }
        sampleScan(indent, scan);
    }

    @Override
    public boolean match(Table table) {
        // Check if there is alias for the table name.
        if (super.getAlias() != null) {
            // With an alias, only the alias is matched, so the bare table name no longer matches
            // this item.
            return super.match(table);
        }
        return table.match(m_table);
    }

    public String getUsedAlias() {
        // The alias takes precedence; otherwise the plain table name, without schema, is returned.
        if (super.getAlias() != null) {
            return super.getAlias();
        }

        return m_table.getTableName();
    }

    @Override
    public boolean hasSchemaName() {
        return m_table.hasSchemaName();
    }

    public boolean       isExpandByConstSchemaView() {
        // Assumes the logic data attached to this item is a LogicDataFromSimple; any other type
        // fails the cast.
        LogicDataFromSimple logic = (LogicDataFromSimple) getLogicData();
        return  logic.isExpandByConstSchemaView();
    }

    @Override
    public String toString() {
        // A missing alias prints as "null".
        return "Alias:" + getAlias() + "   Table:"+m_table.getFullName();
    }

}
