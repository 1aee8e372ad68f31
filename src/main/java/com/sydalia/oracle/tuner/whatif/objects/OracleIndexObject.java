/*
 * Models one index change for a what-if simulation, built from a property set whose simulate-type
 * is CREATE, MODIFY or DROP. The constructor turns the index and partition type strings into
 * one-letter SQL code fragments. The create and drop generators splice those fragments into
 * anonymous PL/SQL blocks calling virtual_index_pkg, while getBinds hands the same values out as
 * plain bind values. A separate query reads the virtual index's distinct keys, leaf blocks,
 * b-level and clustering factor back from the data dictionary, and the statistic setters and the
 * created flag hold state that callers fill in later. Text values placed into SQL pass through
 * quoteLiteral first.
 */
package com.sydalia.oracle.tuner.whatif.objects;

import com.sydalia.db.tuner.whatIf.ObjectInterface;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Properties;

public class OracleIndexObject implements ObjectInterface {

    private int m_indexClusterRatio;
    private String m_indexAllowReverseScan;
    protected int m_indexNumber;
    protected String m_simulateType;
    protected String m_indexTableName;
    protected String m_indexTableOwner;
    protected String m_indexName;
    protected String m_indexOwner;
    protected String m_indexVirtualName;
    protected String m_indexType;
    /**
     * Holds a SQL expression, not a bare letter: B for BITMAP, U for UNIQUE, N for anything else,
     * wrapped in rtrim so it can be spliced into the PL/SQL call unchanged.
     */
    protected String m_indexTypeChar;
    protected String m_partitionType;
    /**
     * Same form as m_indexTypeChar: L for LOCAL, G for GLOBAL, N for any other partition type.
     */
    protected String m_partitionTypeChar;
    protected String m_distinctKeys;
    protected String m_leafBlk;
    protected String m_blevel;
    protected String m_CF;
    protected String m_comment;
    /**
     * Starts false whatever the simulate type; only setIndicationVirtualIndexCreated turns it on,
     * and nothing here turns it back off.
     */
    protected boolean m_virtualIndexCreated;
    /**
     * Each entry describes one column, and getColumnsNames reads its "name" value in list order.
     */
    protected ArrayList<Properties> m_indexColumns;

    public OracleIndexObject(Properties indexProps) {
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "In initalizing Oracle index");
        m_virtualIndexCreated = false;
        // A missing simulate-type makes the first equalsIgnoreCase call throw
        // NullPointerException; a value other than the three known ones leaves m_comment and the
        // statistics null.
        m_simulateType = indexProps.getProperty("simulate-type");
        if (m_simulateType.equalsIgnoreCase("DROP")) {
            m_virtualIndexCreated = false;
            m_comment = "Drop Index";
            // A dropped index gets no virtual statistics, so the four statistic fields are preset
            // to N/A; for CREATE and MODIFY they stay null until the setters run.
            m_distinctKeys = "N/A";
            m_leafBlk = "N/A";
            m_blevel = "N/A";
            m_CF = "N/A";
        } else if (m_simulateType.equalsIgnoreCase("MODIFY")) {
            m_virtualIndexCreated = false;
            m_comment = "Modify Index";
        } else if (m_simulateType.equalsIgnoreCase("CREATE")) {
            m_virtualIndexCreated = false;
            m_comment = "Create Index";
        }

        // Throws NumberFormatException if "number" is missing or not an integer.
        m_indexNumber = Integer.parseInt(indexProps.getProperty("number"));
        m_indexTableName = indexProps.getProperty("table-name");
        m_indexTableOwner = indexProps.getProperty("owner");
        m_indexVirtualName = indexProps.getProperty("virtual-index-name");
        m_indexName = indexProps.getProperty("index-name");
        m_indexType = indexProps.getProperty("index-type");
        if (m_indexType.equalsIgnoreCase("BITMAP")) {
            m_indexTypeChar = "rtrim('B')";
        } else if (m_indexType.equalsIgnoreCase("UNIQUE")) {
            m_indexTypeChar = "rtrim('U')";
        } else {
            m_indexTypeChar = "rtrim('N')";
        }

        m_partitionType = indexProps.getProperty("partition-type");
        if (m_partitionType.equalsIgnoreCase("LOCAL")) {
            m_partitionTypeChar = "rtrim('L')";
        } else if (m_partitionType.equalsIgnoreCase("GLOBAL")) {
            m_partitionTypeChar = "rtrim('G')";
        } else {
            m_partitionTypeChar = "rtrim('N')";
        }
        // Read with get rather than getProperty because the value is a list, and
        // Properties.getProperty returns null for non-string values; the cast is unchecked, so a
        // value of another type fails only when the list is first used.
        m_indexColumns = (ArrayList<Properties>) indexProps.get("index-columns");

        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "Finish initalizing Oracle index");
    }

    public boolean getNumberOfColumnInIndexExceeded() {
        // A list of exactly 32 columns still passes; only 33 or more reports true.
        if (m_indexColumns.size() > 32) {
            return true;
        }
        return false;
    }

    public boolean getIndexNotSupported() {
        // Any partition type other than NONE counts, including LOCAL, GLOBAL or an unrecognized
        // value, so a BITMAP index with LOCAL partitioning reports true.
        if (!m_partitionType.equalsIgnoreCase("NONE")
                && m_indexType.equalsIgnoreCase("BITMAP")) {
            return true;
        }
        return false;
    }

    public boolean getIndexUniquePartition() {
        if (!m_partitionType.equalsIgnoreCase("NONE")
                && m_indexType.equalsIgnoreCase("UNIQUE")) {
            return true;
        }
        return false;
    }

    public int getIndexNumber() {
        return m_indexNumber;
    }

    @Override
    public String generateCreateStmt() {
        // A simulate type that is neither CREATE nor MODIFY falls to the DROP branch, which yields
        // an empty string from generateRemoveIndexStmt.
        if (m_simulateType.equalsIgnoreCase("CREATE")) {
            return (generateCreateIndexStmt());
        } else if (m_simulateType.equalsIgnoreCase("MODIFY")) {
            return (generateEditIndexStmt());
        } else //case DROP
        {
            return (generateRemoveIndexStmt());
        }
    }

    public String generateCreateIndexStmt() {
        // With virtual name VX, table T, owner O and columns A and B on a plain unpartitioned
        // index this yields begin
        // virtual_index_pkg.create_virtual_index(rtrim('VX'),rtrim('T'),rtrim('O'),rtrim('"A","B"'),rtrim('N'),rtrim('N'));end;
        // with the column list keeping its double quotes inside the string literal.
        String createStatement = "begin virtual_index_pkg.create_virtual_index(rtrim('"
                + quoteLiteral(m_indexVirtualName)
                + "'),rtrim('"
                + quoteLiteral(m_indexTableName)
                + "'),rtrim('"
                + quoteLiteral(m_indexTableOwner)
                + "'),rtrim('"
                + quoteLiteral(getColumnsNames())
                + "')," + m_indexTypeChar + "," + m_partitionTypeChar + ");end;";
        return (createStatement);
    }

    public String generateCreateVirtualIndexStatisticStmt() {
        // Joins the owner in USER$ to the table in OBJ$ (alias O) and the index in OBJ$ (alias IO)
        // through IND$, where BO# matches the table and OBJ# matches the index; the four selected
        // columns line up with the distinct keys, leaf blocks, b-level and clustering factor
        // properties.
        return ("select I.DISTKEY,"
                + "I.LEAFCNT,"
                + "I.BLEVEL,"
                + "I.CLUFAC from SYS.USER$ U,"
                + "SYS.OBJ$ O,"
                + "SYS.IND$ I,"
                + "SYS.OBJ$ IO "
                + "where "
                + "U.NAME=rtrim('"
                + quoteLiteral(m_indexTableOwner)
                + "') and "
                + "U.USER#=O.OWNER# and "
                + "O.NAME=rtrim('" + quoteLiteral(m_indexTableName) + "') and "
                + "IO.NAME=rtrim('" + quoteLiteral(m_indexVirtualName) + "') and "
                + "I.BO#=O.OBJ# and "
                + "I.OBJ#=IO.OBJ#");
    }

    public String generateEditIndexStmt() {
        // Builds the same create_virtual_index call as generateCreateIndexStmt, so a modified
        // index is simulated as a new virtual index under the virtual name.
        String createStatement = "begin virtual_index_pkg.create_virtual_index(rtrim('"
                + quoteLiteral(m_indexVirtualName)
                + "'),rtrim('"
                + quoteLiteral(m_indexTableName)
                + "'),rtrim('"
                + quoteLiteral(m_indexTableOwner)
                + "'),rtrim('"
                + quoteLiteral(getColumnsNames())
                + "')," + m_indexTypeChar + "," + m_partitionTypeChar + ");end;";
        return (createStatement);
    }

    public String generateRemoveIndexStmt() {
        return ("");
    }

    @Override
    public String generateDropStmt() {
        // Uses the same dispatch as generateCreateStmt, and each of the three branches builds the
        // same drop_virtual_index call on the virtual name and table owner.
        if (m_simulateType.equalsIgnoreCase("CREATE")) {
            return (generateDropCreatedIndexStmt());
        } else if (m_simulateType.equalsIgnoreCase("MODIFY")) {
            return (generateDropEditedIndexStmt());
        } else {
            return (generateDropDropededIndexStmt());
        }
    }

    public String generateDropCreatedIndexStmt() {
        String dropStatement = "begin virtual_index_pkg.drop_virtual_index(rtrim('"
                + quoteLiteral(m_indexVirtualName)
                + "'),rtrim('"
                + quoteLiteral(m_indexTableOwner)
                + "'));end;";
        return (dropStatement);
    }

    public String generateDropDropededIndexStmt() {
        String dropStatement = "begin virtual_index_pkg.drop_virtual_index(rtrim('"
                + quoteLiteral(m_indexVirtualName)
                + "'),rtrim('"
                + quoteLiteral(m_indexTableOwner)
                + "'));end;";
        return (dropStatement);
    }

    public String generateDropEditedIndexStmt() {
        String dropStatement = "begin virtual_index_pkg.drop_virtual_index(rtrim('"
                + quoteLiteral(m_indexVirtualName)
                + "'),rtrim('"
                + quoteLiteral(m_indexTableOwner)
                + "'));end;";
        return (dropStatement);
    }

    public String allowReverseScan() {
        return (m_indexAllowReverseScan);
    }

    public int getIndexClusterRatio() {
        return (m_indexClusterRatio);
    }

    /**
     * explainTime is not used. Slots 4 and 5 hold the plain index type and partition type codes.
     */
    public Object[] getBinds(Timestamp explainTime) {
        Object[] indexBinds = new Object[6];
        // Slots 0 to 3 follow the argument order of the create_virtual_index call but carry raw
        // values, without the quote doubling that literal splicing needs.
        indexBinds[0] = m_indexVirtualName;
        indexBinds[1] = m_indexTableName;
        indexBinds[2] = m_indexTableOwner;
        indexBinds[3] = getColumnsNames();
        indexBinds[4] = m_indexType.equalsIgnoreCase("BITMAP") ? "B"
                : m_indexType.equalsIgnoreCase("UNIQUE") ? "U" : "N";
        indexBinds[5] = m_partitionType.equalsIgnoreCase("LOCAL") ? "L"
                : m_partitionType.equalsIgnoreCase("GLOBAL") ? "G" : "N";

        return (indexBinds);
    }

    public String getColumnsNames() {
        String colsList = null;
        for (int indCurrColum = 0; indCurrColum < m_indexColumns.size(); indCurrColum++) {
            if (colsList == null) {
                // Each name is wrapped in double quotes and joined with commas, so columns A and B
                // give "A","B"; an empty list leaves colsList null, and null is returned.
                colsList = "\"" + m_indexColumns.get(indCurrColum).get("name").toString() + "\"";
            } else {
                colsList += "," + "\"" + m_indexColumns.get(indCurrColum).get("name").toString() + "\"";
            }
        }
        return (colsList);
    }

    public String getName() {
        return (m_indexVirtualName);
    }

    public String getIndexName() {
        return (m_indexName);
    }

    public String getSchemaName() {
        return (m_indexOwner);
    }

    @Override
    public String getType() {
        return ("INDEX");
    }

    public String getShortType() {
        return ("IX");
    }

    public String getTableName() {
        return (m_indexTableName);
    }

    public String getOwnerName() {
        return (m_indexTableOwner);
    }

    public String getSearchByOwnerTableName() {
        // Yields a parenthesized pair such as ('O','T'), with quotes inside either name doubled.
        return (("('" + quoteLiteral(m_indexTableOwner) + "','" + quoteLiteral(m_indexTableName) + "')"));
    }

    private static String quoteLiteral(String value) {
        // Doubles every single quote so the value stays inside a SQL string literal: a'b becomes
        // a''b, and null passes through as null.
        return value == null ? null : value.replace("'", "''");
    }

    public boolean getIndicationVirtualIndexCreated() {
        return (m_virtualIndexCreated);
    }

    public void setIndicationVirtualIndexCreated() {
        m_virtualIndexCreated = true;
    }

    public String getDistinctKeys() {
        return m_distinctKeys;
    }

    public void setDistinctKeys(String distinctKeys) {
        m_distinctKeys = distinctKeys;
    }

    public String getLeafBlk() {
        return m_leafBlk;
    }

    public void setLeafBlk(String leafBlk) {
        m_leafBlk = leafBlk;
    }

    public String getBlevel() {
        return m_blevel;
    }

    public void setBlevel(String bLevel) {
        m_blevel = bLevel;
    }

    public String getCF() {
        return m_CF;
    }

    public void setCF(String cf) {
        m_CF = cf;
    }

    public boolean isModify() {
        if (m_simulateType.equalsIgnoreCase("MODIFY")) {
            return true;
        }
        return false;
    }

    public boolean isDrop() {
        if (m_simulateType.equalsIgnoreCase("DROP")) {
            return true;
        }
        return false;
    }
}
