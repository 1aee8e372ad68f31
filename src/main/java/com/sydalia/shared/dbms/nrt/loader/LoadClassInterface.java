package com.sydalia.shared.dbms.nrt.loader;

import java.sql.PreparedStatement;
import java.util.HashMap;

/**
 * <p>Description: implemented by the loader classes that are
 * generated per table and set of columns.</p>
 */

public interface LoadClassInterface {
    
    /**
     * The insert text depends on the time slice, so a statement is built for each slice loaded.
     */
    public String getSqlInsertStatementText(long timeSlice);
    public String[] getAdditionalDMLsTexts(long timeSlice);
    /**
     * The caller binds parameter 1 to the received timestamp before this call, so implementations
     * fill the parameters after it from values.
     */
    public void setParameters(PreparedStatement ps, String values[]) throws Exception;
    public String getTableType();
    public String getCreateTemporaryTableText();
    public HashMap<String, String> getSnapshotTables();
    public boolean hasSummary();
}
